package com.startapp;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls method b, with parameter types d and arguments e, on the system service named a. Each
 * result becomes a JSON object keyed by the names in f.
 */
public class l1 {
    // cached values
    public transient SoftReference<n1> g = null;
    public final String a;
    public final String b;
    public final String[] c;
    public final Class[] d;
    public final Object[] e;
    public final String[] f;
    /**
     * Resolved field or accessor maps, keyed by class name and held softly. A concurrent map, so
     * lookups from several threads share one cache.
     */
    public final transient Map<String, SoftReference<Map<String, Object>>> h;

    public l1(String serviceName, String methodName, String[] paramNames, Class[] paramTypes, Object[] args, String[] fieldNames) {
        this.a = serviceName;
        this.b = methodName;
        this.c = paramNames;
        this.d = paramTypes;
        this.e = args;
        this.f = fieldNames;
        this.h = new ConcurrentHashMap<String, SoftReference<Map<String, Object>>>();
    }

    /**
     * sortFields are 1-based indexes into f, and a negative index reverses the order; 0 or an
     * out-of-range index is ignored. A top that is null or ≤ 0 returns every record. Example: with
     * f = {"x","y"}, -2 selects "y" in reverse.
     */
    public JSONArray a(Context context, int[] sortFields, Integer top) {
        Iterator<Object> iterator;
        try {
            n1 serviceHandle = a(context);
            // A null result means no records. A collection or array yields its elements, and any
            // other object becomes a single record. Reflection failures become a RuntimeException
            // with message "5".
            Object result = serviceHandle.b.invoke(serviceHandle.a, this.e);
            if (result == null) {
                iterator = b_2.a;
            } else if (result instanceof Collection) {
                iterator = ((Collection) result).iterator();
            } else if (result.getClass().isArray()) {
                iterator = new a_2(result, Array.getLength(result));
            } else {
                iterator = Collections.singleton(result).iterator();
            }
        } catch (InvocationTargetException e) {
            throw new RuntimeException("5", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("5", e);
        }

        List<JSONObject> jsonList = new ArrayList<JSONObject>();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            // Null elements produce no record.
            if (obj == null) {
                continue;
            }
            JSONObject jsonObject = new JSONObject();
            Class fieldsHolder = obj.getClass();
            // If the cached map was cleared or never built, it is rebuilt and stored again.
            SoftReference<Map<String, Object>> ref = h.get(fieldsHolder.getName());
            Map<String, Object> reflectionObjects = null;
            if (ref != null) {
                reflectionObjects = ref.get();
            }
            if (reflectionObjects == null) {
                reflectionObjects = a(fieldsHolder, this.f);
                h.put(fieldsHolder.getName(), new SoftReference<Map<String, Object>>(reflectionObjects));
            }
            // The map is empty only when f is empty, because every name gets an entry. The
            // object's toString is then the only value.
            if (reflectionObjects.isEmpty()) {
                try {
                    jsonObject.put("", obj.toString());
                } catch (Throwable throwable) {
                }
            } else {
                // Keys follow the order of f. Entries holding a Throwable are skipped, and
                // org.json's put with a null value removes the key.
                for (Map.Entry<String, Object> entry : reflectionObjects.entrySet()) {
                    String key = entry.getKey();
                    Object reflectionObject = entry.getValue();
                    try {
                        if (reflectionObject instanceof Field) {
                            jsonObject.put(key, a(((Field) reflectionObject).get(obj)));
                        } else if (reflectionObject instanceof Method) {
                            jsonObject.put(key, a(((Method) reflectionObject).invoke(obj)));
                        } else if (reflectionObject instanceof Throwable) {
                            // the name could not be resolved, so it is left out
                        }
                    } catch (Throwable throwable) {
                        // values that can't be read are left out
                    }
                }
            }
            jsonList.add(jsonObject);
        }

        if (sortFields != null && sortFields.length > 0) {
            // Sort indexes are checked against f.length before f is indexed.
            int numSortFields = f.length;
            Comparator cmp = null;
            for (int sortField : sortFields) {
                if (sortField != 0 && Math.abs(sortField) <= numSortFields) {
                    String sortColumn = f[Math.abs(sortField) - 1];
                    Comparator currentCmp = new f4(sortColumn);
                    if (sortField < 0) {
                        currentCmp = Collections.reverseOrder(currentCmp);
                    }
                    if (cmp == null) {
                        cmp = currentCmp;
                    } else {
                        // Each further valid index is combined with the comparator built so far.
                        cmp = new r1<JSONObject>(cmp, currentCmp);
                    }
                }
            }
            if (cmp != null) {
                Collections.sort(jsonList, cmp);
            }
        }

        List<JSONObject> resultList;
        if (top == null || top <= 0) {
            resultList = jsonList;
        } else {
            // min keeps the sublist inside bounds. Example: top = 10 with 4 records returns all 4.
            resultList = jsonList.subList(0, Math.min(top, jsonList.size()));
        }
        JSONArray recordsArray = new JSONArray();
        for (JSONObject jsonObject : resultList) {
            recordsArray.put(jsonObject);
        }

        return recordsArray;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || l1.class != o.getClass()) return false;
        l1 that = (l1) o;
        return k9.a(a, that.a) &&
                k9.a(b, that.b) &&
                Arrays.equals(c, that.c) &&
                Arrays.equals(e, that.e) &&
                Arrays.equals(f, that.f);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal instances share a hash.
        Object[] hashed = {a, b, c, e, f};
        return Arrays.deepHashCode(hashed);
    }

    /**
     * Maps a value to a JSON-friendly form. Short becomes Integer and Float becomes Double (1.5f →
     * 1.5). Integer, Long, Double, Boolean and String pass through, and null stays null. Anything
     * else, Byte and Character included, becomes its toString.
     */
    public static Object a(Object o) {
        if (o instanceof Short) {
            return ((Short)o).intValue();
        }
        if (o instanceof Integer) {
            return o;
        }
        if (o instanceof Long) {
            return o;
        }
        if (o instanceof Float) {
            return ((Float)o).doubleValue();
        }
        if (o instanceof Double) {
            return o;
        }
        if (o instanceof Boolean) {
            return o;
        }
        if (o instanceof String) {
            return o;
        }
        if (o == null) {
            return null;
        }
        return o.toString();
    }

    /**
     * Returns the cached handle if it is still reachable. Otherwise the service is looked up by
     * name, falling back to a Context field or get/is accessor named a. Failures throw with
     * message "1", "3" or "4".
     */
    public final n1 a(Context context) {
        n1 serviceHandle = g != null ? g.get() : null;
        if (serviceHandle == null) {
            Object serviceObj = context.getSystemService(a);
            if (serviceObj == null) {
                // try resolving via reflection
                try {
                    Map<String, Object> contextFields = a(Context.class, new String[] {a});
                    Object reflectionObject = contextFields.get(a);
                    if (reflectionObject instanceof Method) {
                        serviceObj = ((Method) reflectionObject).invoke(context);
                    } else if (reflectionObject instanceof Field) {
                        serviceObj = ((Field) reflectionObject).get(context);
                    } else if (reflectionObject instanceof Throwable) {
                        // no field or getter for the service
                    }
                } catch (Throwable throwable) {
                    // the service stays unresolved
                }
            }
            if (serviceObj == null) {
                throw new RuntimeException("1");
            }
            Method methodObjectCand;
            try {
                methodObjectCand = a(serviceObj.getClass(), b, d);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("3", e);
            }
            // Non-public methods must be made accessible before invoke, or it throws
            // IllegalAccessException.
            if (!methodObjectCand.isAccessible()) {
                try {
                    methodObjectCand.setAccessible(true);
                } catch (SecurityException e) {
                    throw new RuntimeException("4", e);
                }
            }
            serviceHandle = new n1(serviceObj, methodObjectCand);
            g = new SoftReference<n1>(serviceHandle);
        }
        return serviceHandle;
    }

    /**
     * Searches declared methods, non-public ones included, from type up through its superclasses.
     * If none matches, it throws the exception from the most specific class.
     */
    public static Method a(Class<?> type, String name, Class[] params) throws NoSuchMethodException {
        Class<?> currType = type;
        Method methodObject = null;
        NoSuchMethodException firstThrowable = null;
        do {
            try {
                methodObject = currType.getDeclaredMethod(name, params);
            } catch (NoSuchMethodException e) {
                if (firstThrowable == null) {
                    firstThrowable = e;
                }
                currType = currType.getSuperclass();
            }
        } while (methodObject == null && currType != null);
        if (methodObject == null) {
            throw firstThrowable;
        }
        return methodObject;
    }

    /**
     * Iterates any array through Array.get, so primitive elements come back boxed. next past the
     * end throws from Array.get.
     */
    public static class a_2 implements Iterator<Object> {
        public int c;
        public final Object a;
        public final int b;

        public a_2(Object array, int length) {
            this.a = array;
            this.b = length;
        }

        @Override
        public boolean hasNext() {
            return c < b;
        }

        @Override
        public Object next() {
            return Array.get(a, c++);
        }
    }

    /**
     * Shared empty iterator. next returns null instead of throwing.
     */
    public static class b_2 implements Iterator<Object> {
        public static final b_2 a = new b_2();

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public Object next() {
            return null;
        }
    }

    /**
     * For each name, it looks for a declared field up the hierarchy, then a no-arg getX, then isX.
     * Example: "name" tries field name, getName(), then isName(). A name with none of these maps
     * to its exception, and duplicate names collapse to one entry.
     */
    public final Map<String, Object> a(Class<?> fieldsHolder, String[] fieldNames) {
        Map<String, Object> reflectionObjects = new LinkedHashMap<String, Object>();
        for (String fieldName : fieldNames) {
            try {
                Field fieldObjectCand;
                Class<?> currType = fieldsHolder;
                NoSuchFieldException firstThrowable = null;
                do {
                    try {
                        fieldObjectCand = currType.getDeclaredField(fieldName);
                    } catch (NoSuchFieldException e) {
                        if (firstThrowable == null) {
                            firstThrowable = e;
                        }
                        currType = currType.getSuperclass();
                        fieldObjectCand = null;
                    }
                } while (fieldObjectCand == null && currType != null);
                if (fieldObjectCand == null) {
                    throw firstThrowable;
                }
                if (!fieldObjectCand.isAccessible()) {
                    fieldObjectCand.setAccessible(true);
                }
                reflectionObjects.put(fieldName, fieldObjectCand);
            } catch (NoSuchFieldException | SecurityException e) {
                // fall back to a "get" accessor, then an "is" accessor
                char initial = Character.toUpperCase(fieldName.charAt(0));
                String accessorSuffix = initial + fieldName.substring(1);
                try {
                    String accessorName = "get" + accessorSuffix;
                    Method accessorCand = null;
                    try {
                        accessorCand = a(fieldsHolder, accessorName, new Class[] {});
                    } catch (NoSuchMethodException e1) {
                        accessorName = "is" + accessorSuffix;
                        try {
                            accessorCand = a(fieldsHolder, accessorName, new Class[] {});
                        } catch (NoSuchMethodException e2) {
                            // no getter method
                        }
                    }
                    if (accessorCand != null) {
                        if (!accessorCand.isAccessible()) {
                            accessorCand.setAccessible(true);
                        }
                        reflectionObjects.put(fieldName, accessorCand);
                        continue;
                    }
                } catch (SecurityException e1) {
                    // the field lookup failure is recorded below
                }
                // The lookup exception is stored as the value, and callers skip such entries.
                reflectionObjects.put(fieldName, e);
            }
        }
        return reflectionObjects;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
