package com.lantenor.teon;

import android.util.Log;

import com.dortara.jni.jhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start: Robolectric launches TeonActivity (create, start, resume), then the engine's first
// call jhelper.init is played on the device's battery and volume state; every log line goes to
// the console. Run: mvn test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        TeonActivity activity = Robolectric.buildActivity(TeonActivity.class).setup().get();
        EngineTest.deviceState(activity);
        Log.i("start", "TeonActivity resumed; the engine calls jhelper.init");
        jhelper.init(activity, 1L, 2L, 3L, 4L);
    }
}
