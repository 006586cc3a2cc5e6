/*
 * Creates layout params for frame, linear, relative and plain view groups from a width and height,
 * and builds a ViewGroup of a given class by reflection.
 */
package ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class LayoutUtils
{
    public static FrameLayout.LayoutParams createFrameParams(int w, int h)
    {
        return new FrameLayout.LayoutParams(w, h);
    }

    public static LinearLayout.LayoutParams createLinearParams(int w, int h)
    {
        return new LinearLayout.LayoutParams(w, h);
    }

    public static RelativeLayout.LayoutParams createRelativeParams(int w, int h)
    {
        return new RelativeLayout.LayoutParams(w, h);
    }

    public static ViewGroup.LayoutParams createViewGroupParams(int w, int h)
    {
        return new ViewGroup.LayoutParams(w, h);
    }

    public static ViewGroup createView(Context context, Class<?> cls)
    {
        ViewGroup resultView = null;
        try
        {
            // getConstructor finds only a public constructor taking a single Context; a class
            // without one ends in NoSuchMethodException.
            Constructor constructor = cls.getConstructor(Context.class);
            resultView = (ViewGroup) constructor.newInstance(context);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        // Null whenever construction failed, after the stack trace is printed; a class that is not
        // a ViewGroup still throws ClassCastException, which is not caught here.
        return resultView;
    }
}
