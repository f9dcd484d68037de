/*
 * Runs the launch path without assertions. It starts ValidationActivity, takes the activity that
 * ValidationActivity asked to start, and builds that activity with the same Intent. It then lets
 * pending work settle and prints the visible text. print walks the view tree depth-first. It
 * prints each TextView as its id entry name and text, or its hint in parentheses when the text is
 * empty. After an AutoCompleteTextView, it also prints the choices of that view's adapter.
 */
package br.net.telterio.diariosincronizado.paisonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import br.net.telterio.diariosincronizado.paisonline.activity.ValidationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not one of the tests): starts the app as the manifest does and
 * prints the screen it lands on, with what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens.start(ValidationActivity.class);
        // If ValidationActivity started nothing, next is null and the following line fails.
        Intent next = shadowOf(Screens.context()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        Screens.settle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println("  " + name + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
            if (view instanceof AutoCompleteTextView && ((AutoCompleteTextView) view).getAdapter() != null) {
                ListAdapter choices = ((AutoCompleteTextView) view).getAdapter();
                for (int i = 0; i < choices.getCount(); i++) {
                    System.out.println("    - " + choices.getItem(i));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
