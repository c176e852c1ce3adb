/*
 * Response data holding a bank card and an Alipay account, both in the same Card shape of id,
 * account and name. The nested Card is Serializable too, so the whole object can be serialized.
 */
package com.torrarel.bean;

import java.io.Serializable;

public class GetCardBean implements Serializable {
    private Card bankCard;
    private Card alipay;

    public Card getBankCard() {
        return bankCard;
    }

    public Card getAlipay() {
        return alipay;
    }

    public static class Card implements Serializable {
        private String id;
        private String account;
        private String name;

        public String getId() {
            return id;
        }

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }
    }
}
