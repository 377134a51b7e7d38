/*
 * Tests two rules under the radio screens, each starting from a reset database and the Stubs
 * setup. First, RadioApi moves on to its next host after a failed request. Second, the history
 * DAO's live query returns only the newest twenty plays. Both results arrive asynchronously and
 * are collected into lists that Idle.until polls.
 */
package com.bridetor.radio;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bridetor.radio.remote.model.Country;
import com.bridetor.radio.room.RadioDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import app.database.entity.RecentStation;
import app.radio.api.RadioApi;
import stubs.Stubs;
import testing.Idle;
import testing.Reset;

/** The rules the radio rests on: host rotation after a failure, and the 20 newest recent plays. */
@RunWith(RobolectricTestRunner.class)
public class RadioRulesTest
{

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException
    {
        Reset.radioDatabase();
        Stubs.setUp();
    }

    @After
    public void tearDown()
    {
        Stubs.tearDown();
    }

    @Test
    public void failedHostAnswersEmptyAndTheNextHostIsTried()
    {
        // The first host cannot resolve, so the first fetch must fail and the second must be sent
        // to the next host in the list.
        RadioApi.INSTANCE.setHosts(List.of("nowhere.invalid", "de1.api.radio-browser.info"));
        final List<List<Country>> answers = new ArrayList<>();
        // The callback is a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        RadioApi.INSTANCE.fetchCountries(context, countries -> {
            answers.add(countries);
            return Unit.INSTANCE;
        });
        Idle.until(() -> answers.size() == 1);
        RadioApi.INSTANCE.fetchCountries(context, countries -> {
            answers.add(countries);
            return Unit.INSTANCE;
        });
        Idle.until(() -> answers.size() == 2);
        // Worked case: answers[0] is the failed host's empty list; answers[1] holds the six
        // countries from the second host.
        assertEquals(0, answers.get(0).size());
        assertEquals(6, answers.get(1).size());
    }

    @Test
    public void recentKeepsTheTwentyNewest() throws Exception
    {
        final RadioDatabase database = RadioDatabase.Companion.getDatabase(context);
        // The inserts run on their own thread and are joined before the query, so all 25 rows
        // exist when the live data first loads.
        final Thread writer = new Thread(() -> {
            for (int i = 1; i <= 25; i++)
            {
                // i is also the long field, so station 25 carries the largest value and the order
                // checked below follows it.
                database.getHistoryDao().insert(new RecentStation("id" + i, (long) i, "Station " + i, "", "", "", "", ""));
            }
        });
        writer.start();
        writer.join();
        final List<List<RecentStation>> seen = new ArrayList<>();
        database.getHistoryDao().getAllLive().observeForever(seen::add);
        Idle.until(() -> !seen.isEmpty());
        // The last emission is used, since observeForever may deliver more than one list while the
        // rows settle.
        final List<RecentStation> recent = seen.get(seen.size() - 1);
        // Of 25 rows, the newest 20 are stations 25 down to 6, so index 0 is Station 25 and index
        // 19 is Station 6.
        assertEquals(20, recent.size());
        assertEquals("Station 25", recent.get(0).getName());
        assertEquals("Station 6", recent.get(19).getName());
    }

}
