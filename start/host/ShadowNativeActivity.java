/*
 * Stand-in for the device's native loader: NativeActivity.onCreate loads the engine's native
 * library, which a JVM cannot, so under Robolectric it runs Activity.onCreate instead.
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	@RealObject
	private NativeActivity real;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		// Calling real.onCreate would re-enter this shadow. The @Direct reflector on Activity runs
		// Activity's own onCreate, so no native library is loaded.
		reflector(ActivityReflector.class, real).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
