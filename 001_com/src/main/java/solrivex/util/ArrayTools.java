package solrivex.util;

import java.lang.reflect.Array;

public class ArrayTools
{
    public static String toString(Object[] oa)
    {
        if (oa == null)
            return null;

        // A null array gives null; null elements print as "null".
        String ret = "{";
        for (int i = 0; i < oa.length; i++)
            ret += ((i == 0) ? "" : ",") + oa[i];

        return ret + "}";
    }

    public static void suffle(Object[] oa)
    {
        for (int i = 0; i < oa.length; i++)
            swap(oa, getRandom(0, oa.length - 1), getRandom(0, oa.length - 1));
    }

    private static int getRandom(int min, int max)
    {
        int a = min;
        int b = max + 1;
        // Yields min..max inclusive. For min 0 and max 4, b - a = 5 and the result lies in 0..4.
        return (int) (Math.random() * (b - a)) % (b - a) + min;
    }

    public static void swap(Object[] oa, int i1, int i2)
    {
        Object sw = oa[i1];
        oa[i1] = oa[i2];
        oa[i2] = sw;
    }

    public static Object[] addLast(Object[] oaOld, Object o)
    {
        Object[] ret = new Object[oaOld.length + 1];
        System.arraycopy(oaOld, 0, ret, 0, oaOld.length);
        ret[ret.length - 1] = o;
        return ret;
    }

    public static <T> T[] addLastAny(T[] oaOld, T o)
    {
        // The result's type is the component type of oaOld's runtime class, so o must fit that
        // type for the store to succeed.
        T[] ret = (T[]) Array.newInstance(oaOld.getClass().getComponentType(), oaOld.length + 1);
        System.arraycopy(oaOld, 0, ret, 0, oaOld.length);
        ret[ret.length - 1] = o;
        return ret;
    }

    public static <T> T[] mergeArrys(T[]... arrays)
    {
        int count = 0;
        for (T[] array : arrays)
            count += array.length;

        // The component type comes from the element type of the arrays parameter. Every
        // array must itself be non-null, because its length is read above.
        T[] mergedArray = (T[]) Array.newInstance(arrays.getClass().getComponentType().getComponentType(), count);

        int start = 0;
        for (T[] array : arrays)
        {
            System.arraycopy(array, 0, mergedArray, start, array.length);
            start += array.length;
        }
        return mergedArray;
    }


    public static <T> boolean matches(T[]... arrays)
    {
        // Zero or one array always matches. Elements are compared with the reference's equals, so
        // the reference must hold no nulls. The first mismatch is printed.
        if (arrays == null || arrays.length <= 1)
            return true;

        T[] reference = arrays[0];

        for (int x = 1; x < arrays.length; x++)
        {
            if (arrays[x] == null)
                return false;

            if (reference.length != arrays[x].length)
            {
                System.out.println("Array length mismatch");
                return false;
            }

            for (int y = 0; y < reference.length; y++)
            {
                if (!reference[y].equals(arrays[x][y]))
                {
                    System.out.println(reference[y] + " <> " + arrays[x][y]);
                    return false;
                }
            }
        }
        return true;
    }
    
    /** Reverse order of objects in an array.
    *
    * @param arr array to be reversed
    * @throws NullPointerException if given <CODE>arr == null</CODE>
    */
    public static void reverse (Object[] arr) throws NullPointerException {
        // Stops at the midpoint. For length 5 it swaps 0↔4 and 1↔3 and leaves index 2 in place.
        for (int x = 0; x < arr.length / 2; x++) {
            // exchange it at front & back
            Object o = arr[x];
            arr[x] = arr[arr.length - 1 - x];
            arr[arr.length - 1 - x] = o;
        }
    }
    
    public static boolean isEmpty(Object[] arr)
    {
    	return arr == null || arr.length < 1;
    }
}
