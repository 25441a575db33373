/*
 * Handles uncaught thread exceptions by printing the thread name and the exception's toString to
 * standard output, without a stack trace.
 */
package x.Studio.Kernel;

public class SubThreadUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {  

	public void uncaughtException(Thread thread, Throwable ex) {  
		 System.out.println("Exception occurs in thread " + thread.getName());
		 System.out.println("Exception info as follow: ");
	     System.out.println("\t" + ex.toString());
	}  
}
