/*
 * First-in-first-out queue of byte arrays, guarded by the instance lock so one thread can add
 * chunks while another polls them. poll returns null instead of blocking when the queue is empty.
 */
package x1.Studio.Core;

import java.util.LinkedList;

public class QueueOfAudioByte
{
	  private LinkedList<byte[]> msgList = null;
	  public QueueOfAudioByte() {
		  msgList = new LinkedList<byte[]>();
	  	}
	 public byte[] poll() {
	  synchronized(this) {
	    if(msgList.size() > 0){
	    	return msgList.removeFirst();
	    }else{
	    	return null;
	    }
	  }
	}
	  public void add(byte[] buf){
	    synchronized(this) {
	    	msgList.addLast(buf);
	    }
	  }
	  public void clear(){
	    synchronized(this) {
	    	msgList.clear();
	    }
	  }
	  public int size(){
		  synchronized(this) {
		    return msgList.size();
		  }
	  }
	  public boolean isEmpty(){
		  synchronized(this) {
		    return msgList.isEmpty();
		  }
	  }
}
