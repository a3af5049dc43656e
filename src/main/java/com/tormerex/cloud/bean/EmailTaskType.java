/*
 * Enumerates e-mail task kinds; CREATE_EMAIL is the only constant defined.
 */
package com.tormerex.cloud.bean;

import com.android.internal.util.Predicate;

public enum EmailTaskType {

     CREATE_EMAIL;

     EmailTaskType() {
         if (Boolean.FALSE) {
             System.out.println(Predicate.class);
         }
     }
}
