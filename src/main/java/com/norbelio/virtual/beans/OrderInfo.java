/*
 * Holds an order answer as flat strings. One Data shape serves all three calls, and any field an
 * answer does not fill stays null. Callers should read only the fields of their own order kind and
 * check for null.
 */
package com.norbelio.virtual.beans;

/**
 * An order (Payment.Order, Pay.Alipayorder, Pay.Wechatorder): the fields the payment page URL
 * carries, the Alipay order string and the url of the web payment page.
 */
public class OrderInfo extends StatusInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String appId;
        private String userId;
        private String goodsName;
        private String goodsId;
        private String goodsDesc;
        /**
         * amount stays text as received; there is no numeric type or range check here.
         */
        private String amount;
        private String spid;
        private String returnUrl;
        private String notifyUrl;
        private String ext;
        /**
         * sign is kept as received; this class neither computes nor checks it.
         */
        private String sign;
        private String orderString;
        private String url;

        public String getAppId() {
            return appId;
        }

        public String getUserId() {
            return userId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public String getGoodsDesc() {
            return goodsDesc;
        }

        public String getAmount() {
            return amount;
        }

        public String getSpid() {
            return spid;
        }

        public String getReturnUrl() {
            return returnUrl;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }

        public String getExt() {
            return ext;
        }

        public String getSign() {
            return sign;
        }

        public String getOrderString() {
            return orderString;
        }

        public String getUrl() {
            return url;
        }
    }
}
