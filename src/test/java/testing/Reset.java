package testing;

import com.bridetor.radio.room.RadioDatabase;

import java.lang.reflect.Field;

/** Forgets the radio database that an earlier test opened, as a new process would. */
public final class Reset
{

    private Reset()
    {
    }

    public static void radioDatabase() throws ReflectiveOperationException
    {
        final Field instance = RadioDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

}
