package com.landerix.kx;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.landerix.kx.ui.CenteredContentButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's manifest and resources load, and a built class inflates its layout and reads its attributes. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void centeredContentButtonTakesItsLabelAndIconsFromAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.contentText, "拍摄")
                .addAttribute(R.attr.contentLeftIcon, "@drawable/" + activity.getResources().getResourceEntryName(R.drawable.logo))
                .build();
        CenteredContentButton button = new CenteredContentButton(activity, attrs);
        assertEquals("拍摄", ((TextView) button.findViewById(R.id.btnText)).getText().toString());
        assertEquals(View.VISIBLE, button.findViewById(R.id.btnIconLeft).getVisibility());
        assertEquals(View.GONE, button.findViewById(R.id.btnIconRight).getVisibility());
    }
}
