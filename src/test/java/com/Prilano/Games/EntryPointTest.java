/*
 * Robolectric tests of EntryPoint that stand up a local HTTP server for each launch. The server
 * listens on port 8000 and serves /market.txt with a chosen status, content type and body. Each
 * launch then starts the activity and waits for finish(). The tests check the waiting screen and
 * which address the started VIEW intent carries: the market search when the answer is usable plain
 * text, otherwise the app_url2 string.
 */
package com.Prilano.Games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Window;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class EntryPointTest {
	
	/**
	 * Expected address, used both as the server's body and as the intent data.
	 */
	static final String MARKET = "market://search?q=pub:Prilano";
	
	/**
	 * Shared with Held; launch replaces it before each start, so each latch serves one launch.
	 */
	static CountDownLatch finished;
	
	/** Records finish() and holds its thread, so that System.exit( 0 ) never ends the test JVM. */
	public static class Held extends EntryPoint {
		
		@Override
		public void finish() {
			
			// Counting down before parking lets launch's await return while this thread stays
			// held; a thread joining itself never returns unless interrupted.
			finished.countDown();
			try { Thread.currentThread().join(); } catch( InterruptedException e ) {}
		}
	}
	
	/** Launches EntryPoint, app_url answering status, type and body (no server for status 0), and waits for finish(). */
	private Activity launch( int status, String type, String body ) throws Exception {
		
		// Status 0 leaves the port closed, so the request fails to connect.
		HttpServer server = status == 0 ? null : HttpServer.create( new InetSocketAddress( 8000 ), 0 );
		
		if( server != null ) {
			
			server.createContext( "/market.txt", exchange -> {
				exchange.getResponseHeaders().set( "Content-Type", type );
				// An empty body sends length -1, meaning no body; otherwise the char count is
				// used, which equals the byte count for these ASCII bodies.
				exchange.sendResponseHeaders( status, body.isEmpty() ? -1 : body.length() );
				exchange.getResponseBody().write( body.getBytes() );
				exchange.close();
			} );
			server.start();
		}
		
		finished = new CountDownLatch( 1 );
		
		try {
			
			Activity activity = Robolectric.setupActivity( Held.class );
			// Fails after 20 seconds if finish() is never reached.
			assertTrue( finished.await( 20, TimeUnit.SECONDS ) );
			return activity;
			
		} finally {
			
			// Stopping at once frees port 8000 for the next launch in the same test.
			if( server != null ) server.stop( 0 );
		}
	}
	
	private String opened( Activity activity ) {
		
		Intent intent = shadowOf( activity ).getNextStartedActivity();
		
		assertEquals( Intent.ACTION_VIEW, intent.getAction() );
		// The flags must be exactly these two, with no others set.
		assertEquals( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, intent.getFlags() );
		return intent.getDataString();
	}
	
	private String web() {
		
		return RuntimeEnvironment.getApplication().getString( R.string.app_url2 );
	}
	
	@Test
	public void showsTheWaitText() throws Exception {
		
		Activity activity = this.launch( 0, null, null );
		
		assertTrue( activity.getWindow().hasFeature( Window.FEATURE_PROGRESS ) );
		assertTrue( activity.getWindow().hasFeature( Window.FEATURE_INDETERMINATE_PROGRESS ) );
		assertEquals( activity.getString( R.string.app_msg ), ( (TextView) activity.findViewById( R.id.wait_text ) ).getText().toString() );
	}
	
	@Test
	public void opensTheMarketSearchThatTheServerNames() throws Exception {
		
		// Surrounding space and newline must be ignored, and a charset parameter on text/plain
		// still counts as plain text.
		assertEquals( MARKET, this.opened( this.launch( 200, "text/plain", " " + MARKET + "\n" ) ) );
		assertEquals( MARKET, this.opened( this.launch( 200, "text/plain; charset=UTF-8", MARKET ) ) );
	}
	
	@Test
	public void opensTheWebAddressWhenTheAnswerIsUnusable() throws Exception {
		
		// Unusable cases in turn: no server, a 404, an HTML type and an empty body.
		assertEquals( this.web(), this.opened( this.launch( 0, null, null ) ) );
		assertEquals( this.web(), this.opened( this.launch( 404, "text/plain", MARKET ) ) );
		assertEquals( this.web(), this.opened( this.launch( 200, "text/html", MARKET ) ) );
		assertEquals( this.web(), this.opened( this.launch( 200, "text/plain", "" ) ) );
	}
	
	@Test
	public void opensTheWebAddressWhenNoAppHandlesTheMarket() throws Exception {
		
		// Only the web address gets a resolving activity; with checkActivities on, starting an
		// unresolved intent throws, so the market intent fails and the web one must follow.
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).addResolveInfoForIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( this.web() ) ), new ResolveInfo() );
		shadowOf( RuntimeEnvironment.getApplication() ).checkActivities( true );
		
		assertEquals( this.web(), this.opened( this.launch( 200, "text/plain", MARKET ) ) );
	}
}
