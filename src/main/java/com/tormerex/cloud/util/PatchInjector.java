package com.tormerex.cloud.util;

import android.content.Context;

import com.tormerex.core.app.BaseApplication;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.DexClassLoader;

/**
 * Loads a patch jar (dex) ahead of the app's own classes: its dex elements are put in front of the
 * application class loader's. remark names a class the patch must hold; it is loaded to check the
 * patch. The state "injectPatch_state:&lt;path&gt;" is set while a patch is injected and cleared when
 * it succeeds, so a patch that failed or broke the start is skipped next time (App.loadPatches
 * reads it).
 * Where the class loader is not a dex one (e.g. on the JVM), nothing is injected.
 */
public class PatchInjector {

    public static boolean injectPatch(Context context, String path, String remark) {
        File patch = path == null ? null : new File(path);
        if (patch == null || !patch.isFile()) {
            return false;
        }
        String stateKey = "injectPatch_state:" + path;
        BaseApplication.getInstance().putString(stateKey, "injecting");
        try {
            ClassLoader appLoader = context.getClassLoader();
            File optDir = context.getDir("patch_opt", Context.MODE_PRIVATE);
            DexClassLoader patchLoader = new DexClassLoader(patch.getAbsolutePath(), optDir.getAbsolutePath(), null, appLoader);
            Object appPathList = getField(appLoader, "pathList");
            Object patchPathList = getField(patchLoader, "pathList");
            Object merged = concat(getField(patchPathList, "dexElements"), getField(appPathList, "dexElements"));
            setField(appPathList, "dexElements", merged);
            if (remark != null && remark.length() > 0) {
                appLoader.loadClass(remark);
            }
            BaseApplication.getInstance().putString(stateKey, "");
            return true;
        } catch (Throwable e) {
            LogManager.warn("injectPatch failed " + path + ": " + e);
            BaseApplication.getInstance().putString(stateKey, "failed");
            return false;
        }
    }

    private static Field findField(Object target, String name) throws NoSuchFieldException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object getField(Object target, String name) throws Exception {
        return findField(target, name).get(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        findField(target, name).set(target, value);
    }

    private static Object concat(Object first, Object second) {
        int n1 = Array.getLength(first);
        int n2 = Array.getLength(second);
        Object result = Array.newInstance(first.getClass().getComponentType(), n1 + n2);
        System.arraycopy(first, 0, result, 0, n1);
        System.arraycopy(second, 0, result, n1, n2);
        return result;
    }
}
