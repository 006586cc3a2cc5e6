/*
 * Builds the views of the module check and debug pages in code, each carrying layout params ready
 * for where it goes. The two full-screen containers fill their parent with PAGE_COLOR and are
 * clickable, so a page stacked on top takes the touches meant for the one below. Rows are
 * horizontal layouts of wrap-content height. The views placed in a row get width 0 and a weight,
 * so the row's LinearLayout splits its width between them by weight.
 */
package modulecheck.base;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

/**
 * The view builders of the module check and debug pages. Pages and their layouts are opaque and
 * take touches, so a page laid over another covers it.
 */
public class UiFactory {
    public static final int PAGE_COLOR = Color.rgb(40, 40, 48);

    /**
     * Converts with the display density and truncates: at density 2.0, 15 dp gives 30 px; at 1.5
     * it gives 22.5, which becomes 22.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static ScrollView createScrollView(Context context) {
        ScrollView view = new ScrollView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(PAGE_COLOR);
        // Being clickable makes the page consume taps, so views under it in the container get
        // none.
        view.setClickable(true);
        return view;
    }

    public static LinearLayout createVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Plain ViewGroup params, so the page can be added as a full-screen layer to any
        // container, not only a LinearLayout.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(PAGE_COLOR);
        layout.setClickable(true);
        return layout;
    }

    public static LinearLayout createHorizontalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public static Button createButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        // Keeps the label as written instead of letting the button upper-case it.
        button.setAllCaps(false);
        return button;
    }

    public static Button createButton(Context context, String text, int width, int height, float weight) {
        Button button = createButton(context, text);
        button.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
        return button;
    }

    public static TextView createLabel(Context context, String text, float weight) {
        // Width 0 with a weight sizes the label by its share of the row: next to a sibling of
        // weight 2, a label of weight 1 gets a third of the width.
        return createTextView(context, text, 0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
    }

    public static TextView createTextView(Context context, String text, int width, int height, float weight) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
        return view;
    }

    public static EditText createEditText(Context context, String hint) {
        // Weight 1 and a single line, so the field takes a full share of a row beside its weighted
        // siblings.
        return createEditText(context, hint, 1, true);
    }

    public static EditText createEditText(Context context, String hint, float weight, boolean singleLine) {
        EditText view = new EditText(context);
        view.setHint(hint);
        view.setSingleLine(singleLine);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    /** first is the view to place in a row, second the switch itself. */
    public static Pair<View, Switch> createSwitchRow(Context context, String text, float weight) {
        Switch view = new Switch(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        // The switch fills both halves of the pair, so the view placed in the row and the one read
        // for its checked state are one object.
        return new Pair<>(view, view);
    }

    public static Spinner createSpinner(Context context, String[] items, float weight) {
        Spinner spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        // The adapter renders each string with the platform's simple_spinner_item layout.
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items));
        spinner.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return spinner;
    }

    public static View createSpacer(Context context, float weight) {
        View view = new View(context);
        // One pixel high and sized by weight only: an empty share of the row that pushes its
        // neighbours aside.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, 1, weight));
        return view;
    }
}
