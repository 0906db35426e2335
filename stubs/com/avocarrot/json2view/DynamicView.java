/*
 * Stand-in for json2view's DynamicView (com.avocarrot.json2view, not served by any registry here):
 * builds a view tree from the plugin's JSON and hands back its root, tagged with a new instance of
 * the holder class whose @DynamicViewId fields hold the views of those ids.
 *
 * JSON: {"widget": "LinearLayout", "properties": [{"name": "orientation", "type": "string",
 * "value": "vertical"}, ...], "views": [ ...children of the same shape... ]}. A widget without a
 * package is an android.widget class. Properties read: id, layout_width, layout_height (match_parent,
 * wrap_content or a dimension such as "48dp"), layout_weight, orientation, gravity, padding, text,
 * textSize, textColor, background (a colour), src (a drawable name of the app).
 */
package com.avocarrot.json2view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DynamicView {

    public static View createView(Context context, JSONObject jsonObject, ViewGroup parent, Class holderClass)
            throws JSONException {
        Map<String, View> ids = new HashMap<String, View>();
        View root = build(context, jsonObject, parent, ids);
        if (holderClass != null) {
            try {
                Object holder = holderClass.newInstance();
                for (Field field : holderClass.getDeclaredFields()) {
                    DynamicViewId id = field.getAnnotation(DynamicViewId.class);
                    if (id != null && ids.containsKey(id.id())) {
                        field.setAccessible(true);
                        field.set(holder, ids.get(id.id()));
                    }
                }
                root.setTag(holder);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot fill " + holderClass, e);
            }
        }
        return root;
    }

    private static View build(Context context, JSONObject json, ViewGroup parent, Map<String, View> ids)
            throws JSONException {
        String widget = json.getString("widget");
        if (widget.indexOf('.') < 0) {
            widget = "android.widget." + widget;
        }
        View view;
        try {
            view = (View) Class.forName(widget).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new JSONException("Unknown widget " + widget);
        }
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        float weight = 0;
        JSONArray properties = json.optJSONArray("properties");
        for (int i = 0; properties != null && i < properties.length(); i++) {
            JSONObject property = properties.getJSONObject(i);
            String name = property.getString("name");
            String value = property.getString("value");
            if ("id".equals(name)) {
                view.setId(View.generateViewId());
                ids.put(value, view);
            } else if ("layout_width".equals(name)) {
                width = size(context, value);
            } else if ("layout_height".equals(name)) {
                height = size(context, value);
            } else if ("layout_weight".equals(name)) {
                weight = Float.parseFloat(value);
            } else if ("orientation".equals(name) && view instanceof LinearLayout) {
                ((LinearLayout) view).setOrientation("vertical".equals(value) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            } else if ("gravity".equals(name)) {
                int gravity = gravity(value);
                if (view instanceof LinearLayout) {
                    ((LinearLayout) view).setGravity(gravity);
                } else if (view instanceof TextView) {
                    ((TextView) view).setGravity(gravity);
                }
            } else if ("padding".equals(name)) {
                int padding = size(context, value);
                view.setPadding(padding, padding, padding, padding);
            } else if ("text".equals(name) && view instanceof TextView) {
                ((TextView) view).setText(value);
            } else if ("textSize".equals(name) && view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size(context, value));
            } else if ("textColor".equals(name) && view instanceof TextView) {
                ((TextView) view).setTextColor(Color.parseColor(value));
            } else if ("background".equals(name)) {
                view.setBackgroundColor(Color.parseColor(value));
            } else if ("src".equals(name) && view instanceof ImageView) {
                int res = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
                if (res != 0) {
                    ((ImageView) view).setImageResource(res);
                }
            }
        }
        if (parent instanceof LinearLayout) {
            view.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
        } else {
            view.setLayoutParams(new ViewGroup.MarginLayoutParams(width, height));
        }
        JSONArray children = json.optJSONArray("views");
        if (children != null && view instanceof ViewGroup) {
            for (int i = 0; i < children.length(); i++) {
                ((ViewGroup) view).addView(build(context, children.getJSONObject(i), (ViewGroup) view, ids));
            }
        }
        return view;
    }

    private static int size(Context context, String value) {
        if ("match_parent".equals(value) || "fill_parent".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if ("wrap_content".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        int unit = TypedValue.COMPLEX_UNIT_PX;
        String number = value;
        if (value.endsWith("dp") || value.endsWith("dip")) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
            number = value.substring(0, value.indexOf('d'));
        } else if (value.endsWith("sp")) {
            unit = TypedValue.COMPLEX_UNIT_SP;
            number = value.substring(0, value.length() - 2);
        } else if (value.endsWith("px")) {
            number = value.substring(0, value.length() - 2);
        }
        return (int) TypedValue.applyDimension(unit, Float.parseFloat(number), context.getResources().getDisplayMetrics());
    }

    private static int gravity(String value) {
        int gravity = 0;
        for (String part : value.split("\\|")) {
            if ("center".equals(part)) {
                gravity |= Gravity.CENTER;
            } else if ("center_vertical".equals(part)) {
                gravity |= Gravity.CENTER_VERTICAL;
            } else if ("center_horizontal".equals(part)) {
                gravity |= Gravity.CENTER_HORIZONTAL;
            } else if ("left".equals(part) || "start".equals(part)) {
                gravity |= Gravity.START;
            } else if ("right".equals(part) || "end".equals(part)) {
                gravity |= Gravity.END;
            } else if ("top".equals(part)) {
                gravity |= Gravity.TOP;
            } else if ("bottom".equals(part)) {
                gravity |= Gravity.BOTTOM;
            }
        }
        return gravity;
    }
}
