/*
 * Shows a waiting screen with progress indicators, then on a background thread fetches a
 * plain-text URI from the address in the app_url string resource and opens it with an ACTION_VIEW
 * intent. If the fetch yields null or an empty string, app_url2 is opened instead. The
 * two-argument launchBrowser falls back to app_url2 when starting the first intent throws. After
 * either launch the activity finishes and the process exits.
 */
package com.Prilano.Games;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class EntryPoint extends Activity {
	
	public void onCreate( Bundle savedInstanceState ) {
		
		super.onCreate( savedInstanceState );
		
		// Window features must be requested before setContentView, or Android throws an exception.
		this.requestWindowFeature( Window.FEATURE_PROGRESS );
		this.requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
		
		this.setContentView( R.layout.main );
		
		this.setProgressBarIndeterminate( true );
		this.setProgressBarIndeterminateVisibility( true );
		
		this.setProgress( 0 );
		this.setSecondaryProgress( 0 );
		
		TextView txt = this.findViewById( R.id.wait_text );
		txt.setText( this.getResources().getString( R.string.app_msg ) );
		
		// The HTTP request runs off the main thread because Android rejects network calls on the
		// UI thread.
		new Thread( new Runnable() {
			
			@Override
			public void run() {
				
			    String query = EntryPoint.this.getMarketSearchUri();
			    
			    // An empty response body is treated the same as a failed fetch.
			    if( query != null && query.length() > 0 ) {
			    	
			    	EntryPoint.this.launchBrowser( query, EntryPoint.this.getResources().getString( R.string.app_url2 ) );
			    	
			    	EntryPoint.this.finish();
			    	// Exiting right after finish ends this process; the started activity keeps
			    	// running on its own.
			    	System.exit( 0 );
			    	
			    } else {
			    
			    	EntryPoint.this.launchBrowser( EntryPoint.this.getResources().getString( R.string.app_url2 ) );
			    	
			    	EntryPoint.this.finish();
			    	System.exit( 0 );
			    }
			}
		} ).start();
	}
	
	private String getMarketSearchUri() {
		
		String result = null;
		
		HttpParams my_httpParams = new BasicHttpParams();
	    SchemeRegistry my_schemeRegistry = new SchemeRegistry();
	    my_schemeRegistry.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 80 ) );
	    my_schemeRegistry.register( new Scheme( "https", SSLSocketFactory.getSocketFactory(), 443 ) );
	    
	    // The connection manager is shut down in the finally block, so connections are released on
	    // every path.
	    HttpClient my_httpClient = new DefaultHttpClient( new ThreadSafeClientConnManager( my_httpParams, my_schemeRegistry ), my_httpParams );
	    
	    HttpGet my_httpGet = new HttpGet( this.getResources().getString( R.string.app_url ) );
	    
	    HttpResponse my_httpResponse = null;
	    
	    try {
	    	
	    	my_httpResponse = my_httpClient.execute( my_httpGet );  
	    	
	    	// Only a 200 status with a text/plain content type is accepted; anything else leaves
	    	// result null.
	    	if( ( my_httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) && this.validMimeType( my_httpResponse, "text/plain" ) ) {
	    		
	    		result = this.readResponseContent( my_httpResponse );
	    	 }
	    	
	    } catch( Throwable e1 ) {
	    	
	    	// Any Throwable, including errors, gives null, and the finally block still runs.
	    	return result;
	    	
	    } finally {
	    	
	    	if( my_httpClient != null ) {
	    		
	    		my_httpClient.getConnectionManager().shutdown();
	    	}
	    }
	    
	    return result;
	}
	
	private String readResponseContent( HttpResponse response ) throws IOException {
		
		ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
		
	    response.getEntity().writeTo( output_stream );
	    
	    // Trimming drops surrounding whitespace such as a trailing newline, so "abc\n" becomes
	    // "abc" before it is parsed as a URI.
	    return output_stream.toString().trim();
	}
	
	private boolean validMimeType( HttpResponse response, String mime_type ) {
		
		Header[] headers = response.getHeaders( "Content-Type" );
	    
		boolean valid = false;
		
	    // Headers are scanned from last to first, and one match among them is enough.
	    for( int i = headers.length - 1; i >= 0; i -= 1 ) {
	    	
	    	// Parameters after the first semicolon are dropped, so "Text/Plain; charset=utf-8"
	    	// reduces to "Text/Plain" and matches case-insensitively.
	    	if( mime_type.equalsIgnoreCase( headers[ i ].getValue().split( ";" )[ 0 ].trim() ) ) {
	    		
	    		valid = true;
	    		break;
	    	}
	    }
	    
	    return valid;
	}
	
	private void launchBrowser( String uri, String uri_alternate ) {
		
		try {
			
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( uri ) );
			
			// NO_HISTORY keeps the viewed activity out of the back stack once the user leaves it.
			intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
			
			this.startActivity( intent );
			
		} catch( Throwable e1 ) {
			
			// The alternate is tried once, through the one-argument overload, which does not
			// retry.
			if( uri_alternate != null ) {
				
				this.launchBrowser( uri_alternate );
			}
		}
	}
	
	/**
	 * Any failure to start the activity is silently ignored.
	 */
	private void launchBrowser( String uri ) {
		
		try {
			
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( uri ) );
			
			intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
			
			this.startActivity( intent );
			
		} catch( Throwable e1 ) {}
	}
}
