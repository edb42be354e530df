/*
 * Looks up the thirteen views of one fragment layout once, so callers reach them as typed fields.
 * These are a native ad template and four rows, each made of a button, an image and a progress
 * indicator that share the same digit.
 */
package com.zenreria.shelby.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zenreria.shelby.R;

// View binding of layout fragment_4, in the form Gradle's view binding generates.
public final class Fragment4Binding {
    public final TemplateView template;
    public final Button button1, button2, button3, button4;
    public final ImageView image1, image2, image3, image4;
    public final LinearProgressIndicator indicator1, indicator2, indicator3, indicator4;

    /**
     * findViewById gives null for an id that is not in root's view tree, and that null is stored
     * in the field as it is.
     */
    private Fragment4Binding(View root) {
        template = root.findViewById(R.id.template);
        button1 = root.findViewById(R.id.button1);
        button2 = root.findViewById(R.id.button2);
        button3 = root.findViewById(R.id.button3);
        button4 = root.findViewById(R.id.button4);
        image1 = root.findViewById(R.id.image1);
        image2 = root.findViewById(R.id.image2);
        image3 = root.findViewById(R.id.image3);
        image4 = root.findViewById(R.id.image4);
        indicator1 = root.findViewById(R.id.indicator1);
        indicator2 = root.findViewById(R.id.indicator2);
        indicator3 = root.findViewById(R.id.indicator3);
        indicator4 = root.findViewById(R.id.indicator4);
    }

    /**
     * Each call searches the tree again and returns a new binding; because the fields are final, a
     * binding keeps the views found at bind time.
     */
    public static Fragment4Binding bind(View rootView) {
        return new Fragment4Binding(rootView);
    }
}
