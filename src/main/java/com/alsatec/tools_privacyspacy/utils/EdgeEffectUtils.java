/*
 * Sets the glow colour of over-scroll effects for three kinds of view, each only from API 21,
 * where EdgeEffect.setColor exists. RecyclerView gets a factory that colours every effect it
 * creates. An AbsListView on API 29 and later uses its public setter. Older lists and ViewPager
 * have their private EdgeEffect fields read by reflection and recoloured.
 */
package com.alsatec.tools_privacyspacy.utils;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.EdgeEffect;

import java.lang.reflect.Field;

/**
 * Tints the over-scroll glow of a list or pager with the theme's colour (API 21+).
 */
public class EdgeEffectUtils {

    public static void setEdgeEffectColor(RecyclerView recyclerView, final int color) {
        if (recyclerView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Every glow the list creates from now on comes from this factory, which tints it with the
        // captured colour.
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect edgeEffect = super.createEdgeEffect(view, direction);
                edgeEffect.setColor(color);
                return edgeEffect;
            }
        });
    }

    public static void setEdgeEffectColor(ViewPager viewPager, int color) {
        if (viewPager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        setFieldColor(ViewPager.class, viewPager, "mLeftEdge", color);
        // Each edge is handled on its own, so a failure on one leaves the other coloured.
        setFieldColor(ViewPager.class, viewPager, "mRightEdge", color);
    }

    public static void setEdgeEffectColor(AbsListView listView, int color) {
        if (listView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // API 29 added a public setter, so reflection is only used below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listView.setEdgeEffectColor(color);
            return;
        }
        setFieldColor(AbsListView.class, listView, "mEdgeGlowTop", color);
        setFieldColor(AbsListView.class, listView, "mEdgeGlowBottom", color);
    }

    private static void setFieldColor(Class<?> clazz, Object target, String name, int color) {
        try {
            // getDeclaredField looks only in clazz itself, so the declaring class is passed rather
            // than the target's runtime class, which may be a subclass.
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            Object edge = field.get(target);
            // A null field value, or one that is not an EdgeEffect, is left alone.
            if (edge instanceof EdgeEffect) {
                ((EdgeEffect) edge).setColor(color);
            }
        } catch (Exception e) {
            // Reflection errors are printed and ignored, and that glow keeps its default colour.
            e.printStackTrace();
        }
    }
}
