/*
 * Runs the EntryPoint start outside a normal test run. main hands Launch to JUnit, whose single
 * test sets up the activity and then keeps its thread waiting. Output therefore appears only from
 * the shutdown hook, once the program exits.
 */
package com.Prilano.Games;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: Robolectric sets up EntryPoint; at exit this prints the wait text and the address opened. */
@RunWith( RobolectricTestRunner.class )
public class Launch {
	
	public static void main( String[] args ) {
		
		JUnitCore.runClasses( Launch.class );
	}
	
	@Test
	public void start() throws InterruptedException {
		
		ActivityController<EntryPoint> controller = Robolectric.buildActivity( EntryPoint.class );
		
		// Registered before setup, so the wait text and the opened address print whenever the JVM
		// ends.
		Runtime.getRuntime().addShutdownHook( new Thread( () -> {
			System.out.println( ( (TextView) controller.get().findViewById( R.id.wait_text ) ).getText() );
			System.out.println( shadowOf( controller.get() ).getNextStartedActivity().getData() );
		} ) );
		controller.setup();
		// Joining itself never returns, which holds the test open until exit.
		Thread.currentThread().join();
	}
}
