/*
 * Builds a readable signature string for a reflected method, such as List<String> find(Map<String,
 * ? extends Number>,T[]), from its generic return type, its name and its generic parameter types.
 * getMethodSign lays out the string and calls the recursive getTypeString for each type.
 * getTypeString walks arrays, parameterized types, type variables and wildcards down to plain
 * classes, which it prints by simple name without the package.
 */
package dravedor.erp.framework.logging.utils;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

public final class ReflectionUtils {

    /**
     * 获取方法的签名
     */
    public static String getMethodSign(final Method method){
        StringBuffer signBuff = new StringBuffer();

        //返回类型
        Type genRetType=method.getGenericReturnType();
        // Generic types are used instead of getReturnType so that type arguments and type
        // variables survive, giving List<String> rather than List.
        signBuff.append(getTypeString(genRetType)).append(' ');

        //方法名
        signBuff.append(method.getName());
        signBuff.append('(');

        //参数类型
        Type[] params=method.getGenericParameterTypes();
        for(int j=0;j<params.length;j++){
            signBuff.append(getTypeString(params[j]));
            // Parameters are separated by a bare comma with no space, unlike type arguments inside
            // angle brackets, which use a comma and a space; a method with no parameters ends in
            // ().
            if(j<params.length-1)
                signBuff.append(',');
        }
        signBuff.append(')');
        return signBuff.toString();
    }

    /**
     * 递归的获取一个Java-Type的名称
     */
    private static String getTypeString(Type type) {
        StringBuffer buff = new StringBuffer();
        if (type instanceof GenericArrayType) {
            GenericArrayType genericArrayType = (GenericArrayType) type;
            Type componentType = genericArrayType.getGenericComponentType();
            // A generic array such as List<String>[] or T[] recurses on its component and appends
            // []. Arrays of plain classes arrive as Class instead and are printed by
            // getSimpleName.
            buff.append(getTypeString(componentType)).append("[]");
        }
        else if(type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type rawType = parameterizedType.getRawType();
            buff.append(getTypeString(rawType));
            Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
            buff.append("<");
            for (int i=0; i<actualTypeArguments.length; i++) {
                buff.append(getTypeString(actualTypeArguments[i]));
                if (i<actualTypeArguments.length-1) {
                    buff.append(", ");
                }
            }
            buff.append(">");
        }
        else if (type instanceof TypeVariable) {
            TypeVariable<?> typeVariable = (TypeVariable<?>) type;
            buff.append(typeVariable.getName());
        }
        else if (type instanceof WildcardType) {
            WildcardType wildcardType = (WildcardType) type;
            Type[] lowerBounds = wildcardType.getLowerBounds();
            Type[] upperBounds = wildcardType.getUpperBounds();
            // A wildcard of the form ? super X has exactly one lower bound, while ? extends X and
            // a plain ? have an empty lower-bound array and one upper bound, so the lower bound is
            // checked first. An Object bound on either side is printed as just ?.
            if (lowerBounds!=null && lowerBounds.length==1) {
                Type lowerBound = lowerBounds[0];
                if (lowerBound instanceof Class && lowerBound.equals(Object.class)) {
                    buff.append("?");
                }
                else {
                    buff.append("? super ");
                    buff.append(getTypeString(lowerBound));
                }
            }
            else if ((upperBounds!=null) && (upperBounds.length==1)) {
                Type upperBound = upperBounds[0];
                if (upperBound instanceof Class && upperBound.equals(Object.class)) {
                    buff.append("?");
                }
                else {
                    buff.append("? extends ");
                    buff.append(getTypeString(upperBound));
                }
            }
            else {
                buff.append(wildcardType.toString());
            }
        }
        else if(type instanceof Class) {
            Class<?> clazz = (Class<?>) type;
            // getSimpleName drops the package and any enclosing class, so java.util.Map.Entry
            // prints as Entry.
            buff.append(clazz.getSimpleName());
        }
        else {
            buff.append(type.toString());
        }

        return buff.toString();
    }

}
