/*
 * Converts between objects and JSON through reflection on fields marked with JsonKey. toJsonString
 * writes an object's annotated fields into a JSONObject. fromJsonString and fromJsonObject create
 * an instance, using newMemberInstance for member classes, and pass it to fillFields, which reads
 * each annotated field through readFieldValue. readFieldValue calls back into fromJsonObject for
 * WaJSONModel fields and into readList for ArrayList fields, so nested models are built the same
 * way. fillFields keeps each class's field list, superclass fields included, in a static map keyed
 * by class name. Reflection and JSON errors caught here are printed and become null results or
 * skipped fields.
 */
package cn.fenbedex.fensib.framework.yang.json;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.ClickGuard;
import cn.fenbedex.corelib.core.Logger;

public class JsonReflector {
    /**
     * Maps a class name to the declared fields of that class and of each superclass below Object.
     * fillFields fills an entry once per name and never clears it.
     */
    private static HashMap<String, Field[]> fieldCache = new HashMap<String, Field[]>();

    /**
     * True for null or for an object with no keys; e.g. {} gives true and {"a":1} gives false.
     */
    public static boolean isEmptyJson(JSONObject json) {
        if (json == null || json.keys() == null ||!json.keys().hasNext())
            return true;
        return false;
    }

    /**
     * 获取该对象的json串
     *
     * @param object 目标对象，该对象中需要由注解JsonKey标识
     * @param <T>    对象类型
     * @return 对象的json串
     */
    public static <T> String toJsonString(T object, Object... noFill) {
        // Only fields declared directly on the runtime class are written, while fillFields also
        // reads inherited fields.
        JSONObject jsonObject = new JSONObject();
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            JsonKey key = field.getAnnotation(JsonKey.class);
            if (key != null) {
                field.setAccessible(true);
                try {
                    Object fieldObject = field.get(object);
                    // 如果是个数组进行特殊处理
                    boolean otherValue = false;
                    // Values in noFill are matched by reference, so passing an object that a field
                    // holds leaves that field's key out of the result.
                    if (noFill != null && noFill.length > 0) {
                        for (Object o : noFill) {
                            if (fieldObject == o) {//特例的值
                                otherValue = true;
                                break;
                            }
                        }
                    }
                    if (!otherValue) {
                        // This relies on each non-string element's toString giving JSON text; WaJSONModel
                        // elements print as JSON objects. A JSONException drops only this field.
                        if (fieldObject instanceof ArrayList) {
                            JSONArray jsonArray = new JSONArray();
                            for (Object item : (ArrayList) fieldObject) {
                                // Strings go in as they are. Any other item is printed and parsed
                                // back, so an Integer 5 becomes the JSON number 5 and a model
                                // becomes a nested object.
                                jsonArray.put(item instanceof String ? item : new JSONTokener(String.valueOf(item)).nextValue());
                            }
                            jsonObject.put(key.key(), jsonArray);
                        } else {
                            // All other values go in as Field.get returns them, with primitives
                            // boxed.
                            jsonObject.put(key.key(), field.get(object));
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return jsonObject.toString();
    }

    /**
     * 通过object的json串构建对应类型的对象
     *
     * @param type object类型
     * @return type 类型的对象
     */
    public static <T> T fromJsonString(Class<T> type, String jsonString) {
        // Input that ClickGuard.isEmpty rejects, text that is not a JSON object, and an empty
        // object {} all give null instead of an instance with default values.
        if (ClickGuard.isEmpty(jsonString))
            return null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            return null;
        }
        if (jsonObject.length() == 0) {
            return null;
        }
        return fromJsonObject(type, jsonObject);
    }

    /**
     * 通过JSONObject构建对应类型的对象
     *
     * @param type 参数2 type 类型的对象
     */
    public static <T> T fromJsonObject(Class<T> type, JSONObject jsonObject) {
        // Creation matches newInstance, but here the new object is filled from jsonObject before
        // it is returned. Any reflection failure is printed and yields null, so callers such as
        // readList can receive null.
        try {
            T object = null;
            // Member classes need the enclosing-instance handling in newMemberInstance. Top-level
            // classes use their no-arg constructor, made accessible so that a private one also
            // works.
            if (type.isMemberClass()) {

                object = newMemberInstance(type);
            } else {
                Constructor<T> constructor = null;
                constructor = type
                        .getDeclaredConstructor();

                constructor.setAccessible(true);
                object = constructor.newInstance();
            }
            return fillFields(object, jsonObject, type);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("yang", "需要一个参数为空的构造函数");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills an object that already exists and keeps any field whose key is missing. It returns the
     * same object, or null if fillFields throws.
     */
    public static <T> T fillFromJson(T object, JSONObject jsonObject) {
        // getClass gives the runtime class, so a subclass instance is read with the subclass's
        // fields and its own cache entry.
        Class<T> type = (Class<T>) object.getClass();
        try {
            return fillFields(object, jsonObject, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static <T> T fillFields(T object, JSONObject jsonObject, Class<T> type) {
        // A null or empty JSON object returns the object unchanged, before the field list is built
        // or cached.
        if (jsonObject == null) {
            return object;
        }
        if (jsonObject.length() == 0) {
            return object;
        }

        // Entries are keyed by class name, so two classes with the same name from different class
        // loaders share one entry.
        Field[] fields = fieldCache.get(type.getName());
        if (fields == null) {
            fields = new Field[0];
            Class currentClazz = type;
            // Walks from type up to Object, leaving Object out, and appends each level's fields
            // after those already found. For TestJsonModel the array holds its own fields, then
            // WaJSONModel's, then Observable's.
            do {
                Field[] currentFields = currentClazz.getDeclaredFields();
                if (currentFields != null && currentFields.length > 0) {
                    Field[] newFields = new Field[fields.length + currentFields.length];
                    System.arraycopy(fields, 0, newFields, 0, fields.length);
                    System.arraycopy(currentFields, 0, newFields, fields.length, currentFields.length);
                    fields = newFields;
                }
                currentClazz = currentClazz.getSuperclass();
            } while (currentClazz != Object.class);
            fieldCache.put(type.getName(), fields);
        }


        for (Field field : fields) {
            JsonKey key = field.getAnnotation(JsonKey.class);
            if (key != null) {
                field.setAccessible(true);
                try {
                    // The current field value is the fallback, so a key that is missing or can't
                    // be converted keeps what the field already holds. For example, mFloat stays
                    // 0.1f when the JSON has no float key.
                    Object value = readFieldValue(jsonObject, field, key.key(), field.get(object));
                    // Null means no value was read, as for a missing String, list or JSONObject
                    // key. The field is then left alone rather than cleared, so a JSON null can't
                    // reset it.
                    if (value != null) {
                        // field.set throws IllegalArgumentException when the value read does not
                        // fit the field's type, and only that field is then skipped.
                        field.set(object, value);
                    }

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }


    /**
     * 创建对应类型的对象
     *
     * @param type 对象类型
     */
    public static <T> T newInstance(Class<T> type) {
        // Uses the same creation path as fromJsonObject but does no filling. It returns null when
        // no suitable constructor exists or the constructor throws.
        try {
            if (type.isMemberClass()) {

                return newMemberInstance(type);
            } else {
                Constructor<T> constructor = null;
                constructor = type
                        .getDeclaredConstructor();

                constructor.setAccessible(true);
                return constructor.newInstance();
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("yang", "需要一个参数为空的构造函数");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A static member class uses its no-arg constructor. An inner class uses the first declared
     * constructor, which must take only the enclosing instance. The enclosing class then needs
     * a no-arg constructor of its own.
     */
    private static <T> T newMemberInstance(Class<T> type) throws InstantiationException, IllegalAccessException, SecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException {
        Class cls = type;

        Class cx = cls.getEnclosingClass(); //得到类Inner的上一层的类

        // Modifier.toString gives text such as "private static", so this substring test tells a
        // static member class from an inner one.
        String modifier = Modifier.toString(cls.getModifiers());
        Logger.log("yang", "yang ++++ c name " + cx.getName() + " cls " + cls.getName());

        Constructor g[] = cls.getDeclaredConstructors();//得到构造函数
        g[0].setAccessible(true);
        if (modifier.contains("static")) {

            Constructor c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return (T) c.newInstance();
        } else {
            // A new enclosing instance is created on each call, so the inner object is not tied to
            // any outer object that already exists.
            return (T) g[0].newInstance(cx.newInstance());
        }
    }

    /**
     * Chooses the conversion from the field's declared type name. The casts on currentValue hold
     * because Field.get boxes primitive values.
     */
    public static Object readFieldValue(JSONObject object, Field field, String key, Object currentValue) {
        String typeName = field.getType().getName();
        if (typeName.equals("int")) {
            // optInt returns currentValue when the key is absent or its value can't be read as a
            // number. A numeric string such as "7" still gives 7.
            return object.optInt(key, (Integer) currentValue);

        } else if (typeName.equals("boolean")) {
            return object.optBoolean(key, (Boolean) currentValue);

        } else if (typeName.equals("double")) {
            return object.optDouble(key, (Double) currentValue);

        } else if (typeName.equals("float")) {
            // There is no optFloat, so the float default is widened to double and the result is
            // narrowed back; e.g. a default of 0.1f comes back as 0.1f.
            return (float) object.optDouble(key, (Float) currentValue);
        } else if (typeName.equals("long")) {
            return object.optLong(key, (Long) currentValue);
        } else {
            Type type = field.getType();
            // Any field whose declared class is WaJSONModel or a subclass of it is built as a
            // nested model.
            if (type instanceof Class && WaJSONModel.class.isAssignableFrom((Class) type)) {
                JSONObject optJSONObject = object.optJSONObject(key);
                if (optJSONObject == null) {
                    // A nested model may also arrive as a string that holds JSON object text. A
                    // missing key or non-JSON text makes the parser throw, which leaves
                    // optJSONObject null.
                    try {
                        optJSONObject = new JSONObject(object.optString(key));
                    } catch (JSONException e) {
                    }
                }
                if (optJSONObject == null) {
                    // With no usable object, the field keeps its existing model, or gets a fresh
                    // default instance so it is not left null.
                    return currentValue == null ? newInstance(field.getType()) : currentValue;

                }
                // The nested object gets a new instance of its own, which replaces the current
                // value instead of merging into it. If construction fails, the null result leaves
                // the field unchanged.
                return fromJsonObject(field.getType(), optJSONObject);
            } else if (typeName.equals(ArrayList.class.getName())) {
                JSONArray array = object.optJSONArray(key);
                // A missing or non-array key gives null from optJSONArray, and readList returns
                // that null, so the field keeps its list.
                return readList(array, field);
            } else if (typeName.equals(JSONObject.class.getName())) {
                return object.optJSONObject(key);
            } else if (typeName.equals(JSONArray.class.getName())) {
                return object.optJSONArray(key);
            } else if (typeName.equals(String.class.getName())) {

                // isNull is true both for a missing key and for JSON null. Returning null makes
                // fillFields keep the field's current string.
                if (object.isNull(key))
                    return null;
                // Non-string values are turned into text, so 12 becomes "12".
                return object.optString(key);
            } else {
                // Any other type takes the raw JSON value. If that value doesn't match the field's
                // type, field.set in fillFields throws and the field is skipped.
                return object.opt(key);
            }
        }

    }

    /**
     * The element type comes from the field's first generic argument. A raw or unrecognized
     * element type yields an empty list, and a null array yields null.
     */
    public static ArrayList readList(JSONArray array, Field field) {
        if (array == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        // Element kind code: -1 unsupported, 0 Integer, 1 Long, 2 Boolean, 3 Double, 4 Float, 5
        // String, 6 a WaJSONModel subclass stored in typeClass.
        int type = -1;
        Class typeClass = null;
        if (field.getGenericType() instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) field.getGenericType();

            Type[] genericClazz = pt.getActualTypeArguments();

            if (genericClazz.length > 0) {
                Type value = genericClazz[0];
                // Only a plain class argument is matched. A wildcard or a nested generic such as
                // ArrayList<List<String>> leaves type at -1.
                if (value instanceof Class) {
                    Class genenricType = (Class) value;
                    if (Integer.class.getName().equals(genenricType.getName())) {
                        type = 0;
                    } else if (Long.class.getName().equals(genenricType.getName())) {
                        type = 1;
                    } else if (Boolean.class.getName().equals(genenricType.getName())) {
                        type = 2;
                    } else if (Double.class.getName().equals(genenricType.getName())) {
                        type = 3;
                    } else if (Float.class.getName().equals(genenricType.getName())) {
                        type = 4;
                    } else if (String.class.getName().equals(genenricType.getName())) {
                        type = 5;
                    } else if (WaJSONModel.class.isAssignableFrom(genenricType)) {
                        typeClass = genenricType;
                        type = 6;
                    }
                }
            }
        }
        if (type == -1) {
            return arrayList;
        }
        // Elements that fail conversion are skipped, so the list can be shorter than the array;
        // e.g. an ArrayList<Integer> read from [1, "x", 3] gives [1, 3].
        for (int index = 0; index < array.length(); index++) {
            switch (type) {
                case 0:
                    try {
                        arrayList.add(array.getInt(index));
                        break;
                    } catch (JSONException e) {

                    }
                    break;
                case 1:
                    try {
                        arrayList.add(array.getLong(index));
                        break;
                    } catch (JSONException e) {

                    }
                    break;
                case 2:
                    try {
                        arrayList.add(array.getBoolean(index));
                        break;
                    } catch (JSONException e) {

                    }
                    break;
                case 3:
                    try {
                        arrayList.add(array.getDouble(index));
                        break;
                    } catch (JSONException e) {

                    }
                    break;
                case 4:
                    try {
                        // Floats are read as doubles and then narrowed, the same way
                        // readFieldValue does it.
                        arrayList.add((float) array.getDouble(index));
                        break;
                    } catch (JSONException e) {

                    }

                    break;
                case 5:
                    try {
                        arrayList.add(array.getString(index));
                        break;
                    } catch (JSONException e) {

                    }
                    break;

                case 6:
                    try {
                        // Each element must be a JSON object. fromJsonObject may return null when
                        // construction fails, and that null is still added to the list.
                        arrayList.add(fromJsonObject(typeClass, array.getJSONObject(index)));
                        break;
                    } catch (JSONException e) {

                    }
                    break;
            }
        }
        return arrayList;
    }
}
