/*
 * Static helpers with no shared state. They return new card arrays with one element removed or
 * inserted, build an SQL IN clause with one bind placeholder per id, and assemble a three-element
 * interaction list ending with a given button label.
 */
package com.cynovan.cnnmoney.utils;

import com.cynovan.cnnmoney.base.cards.BaseCard;

import java.util.ArrayList;
import java.util.List;

public class CNNMoneyArrayUtil {

    public static BaseCard[] removeItemFromArray(BaseCard[] arrayObjects,
                                                       int position) {

        BaseCard[] result = new BaseCard[arrayObjects.length-1];

        for (int i = 0; i < result.length; i++) {
            // Elements before position keep their index and later ones shift down by one, so
            // length 4 with position 1 gives [a0, a2, a3]. Position must lie within 0..length-1,
            // and an empty input throws NegativeArraySizeException.
            result[i] = arrayObjects[i < position ? i : i + 1];
        }
        return result;
    }


    public static BaseCard[] insertItemIntoArray(BaseCard[] arrayObjects, BaseCard baseCard, int position){

        BaseCard[] result = new BaseCard[arrayObjects.length + 1];
        result[position] = baseCard;
        //copy everything into a new array accordingly
        for (int i = 0; i < result.length; i++) {
            if( i == position )
                continue; //Skip if the position matches the insert location
            // Indices after the insert point read from one slot earlier, so [a0, a1] with position
            // 1 gives [a0, card, a1]. Position may range from 0 up to the input length.
            result[i] = arrayObjects[i < position ? i : i - 1];
        }
        return result;
    }

    public static String createInClauseFromWhere(String[] uids, String columnName) {
        StringBuilder str = new StringBuilder(columnName);
        str.append(" IN (");
        if ( null != uids && uids.length > 0) {
            for (int  i = 0; i < uids.length; i++) {
                str.append("?,");
            }
            // Drops the trailing comma, so three uids and column "uid" give "uid IN (?,?,?)",
            // while null or empty uids leave "uid IN ()". Callers must bind exactly one argument
            // per placeholder.
            str.deleteCharAt(str.lastIndexOf(","));
        }
        str.append(")");
        return str.toString();
    }

    public static List<String> getInteractionToAddAndRemoveStream(String btn) {
        List<String> lst = new ArrayList<>();
        lst.add( "cnnmoneystream" );
        lst.add( "tap" );
        lst.add( btn );
        return lst;
    }
}
