package com.tormerex.cloud.view;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.text.InputFilter;

import com.tormerex.cloud.view.filter.DecimalInputFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An inspection score takes at most one decimal digit. */
@RunWith(RobolectricTestRunner.class)
public class DecimalInputFilterTest {

    @Test
    public void scoreKeepsOneDecimalDigit() {
        EditText score = new EditText(RuntimeEnvironment.getApplication());
        score.setFilters(new InputFilter[]{new DecimalInputFilter(1)});
        score.append("9");
        score.append(".");
        score.append("5");
        score.append("5");
        score.append(".");
        assertEquals("9.5", score.getText().toString());
    }
}
