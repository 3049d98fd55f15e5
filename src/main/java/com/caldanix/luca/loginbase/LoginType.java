/*
 * Lists the sign-in providers that LoginHelper.login can start.
 */
package com.caldanix.luca.loginbase;

public enum LoginType {
    Facebook, Google, Phone, Email,QQ,WECHAT,SINA
}
