package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the phone's package installer: the permissions the system grants at install time
 * are there before the Application starts, as on a phone.
 */
@Implements(Instrumentation.class)
public class DeviceInstrumentation extends ShadowInstrumentation {

    @RealObject
    private Instrumentation instrumentation;

    @Implementation
    protected void callApplicationOnCreate(Application application) {
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        reflector(Real.class, instrumentation).callApplicationOnCreate(application);
    }

    @ForType(Instrumentation.class)
    interface Real {
        @Direct
        void callApplicationOnCreate(Application application);
    }
}
