/*
 * A Spinner filled by reflection with KeyEvent's key names in ascending key-code order, with a
 * SpinnerSelectionListener set on itself. Every constructor runs the same init, so spinners built
 * in code or inflated from XML get the same list.
 */
package cyou.joiplay.joipad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A spinner for picking a key: its items are the key names without "KEYCODE_" (from KeyEvent's constants), and keyCode is the chosen key.
 */
public class KeyCodeSpinner extends Spinner {
    public int keyCode;

    public KeyCodeSpinner(Context context) {
        super(context);
        init(context);
    }

    public KeyCodeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyCodeSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The names of KeyEvent's KEYCODE_ constants, ordered by key code, as KeyEvent.keyCodeToString gives them.
        TreeMap<Integer, String> byCode = new TreeMap<>();
        for (Field field : KeyEvent.class.getFields()) {
            // Only static int fields are taken; other KEYCODE_ members are skipped.
            if (field.getName().startsWith("KEYCODE_") && field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                try {
                    // getInt(null) reads the static value; the TreeMap keeps one name per code,
                    // and a later name read for the same code replaces the earlier one.
                    byCode.put(field.getInt(null), field.getName().substring("KEYCODE_".length()));
                } catch (IllegalAccessException ignored) {
                    // public constants are always readable
                }
            }
        }
        // An item's position is its rank among the codes, not the code itself.
        List<String> names = new ArrayList<>(byCode.values());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
    }
}
