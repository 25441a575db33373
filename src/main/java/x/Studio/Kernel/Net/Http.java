/*
 * Sends one form POST to a fixed endpoint and returns the response body as a string. Errors come
 * back as "-1" or "-2" instead of exceptions.
 */
package x.Studio.Kernel.Net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Http {
	/**
	 * Issues a POST despite the name, and blocks for up to the timeouts below. A body that is
	 * literally "-1" or "-2" cannot be told apart from the error results.
	 */
	public String Get() {
		BufferedReader reader = null;
		String result = "-1";
		
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			
			// Both the connect and read waits are capped at 20 seconds.
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
				
			//支持重定向
			HttpClientParams.setRedirecting(httpParams, true);
				
			HttpClient client = new DefaultHttpClient(httpParams);				
			URI uri = new URI("http://service.example/api/c.aspx");
				
			HttpPost request = new HttpPost();
			request.setURI(uri);
			request.setHeader("Content-Type", "application/x-www-form-urlencoded");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The single form field M carries a fixed value, sent URL-encoded as UTF-8.
			params.add(new BasicNameValuePair("M", "d7b649b36ee2b309557d3499e10f0e1daa1be127a8783d53ef318f411176f409c668406b55fcebc7d1029ff75dda411d403809a158afa8e16bad984e0f921fb19a5302e006f2637b"));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// A non-200 status returns "-1" without reading the body.
				client.getConnectionManager().shutdown();
				return "-1";
			}
			
			// The body is decoded with the platform default charset, not the response's declared
			// one.
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			
			StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			// readLine drops line terminators, so a multi-line body is joined into one line with
			// no separators.
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			reader.close();
			result = strBuffer.toString();
		} catch (SocketException e) {
			result = "-1";
		} catch (Exception e) {
			// Any other failure, including timeouts, URI errors and read errors, returns "-2".
			result = "-2";
		} finally
		{
			// Closing here also covers exceptions thrown while reading, when the close inside try
			// was never reached.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					reader = null;
				}
			}
		}
		
		return result;
	}
}
