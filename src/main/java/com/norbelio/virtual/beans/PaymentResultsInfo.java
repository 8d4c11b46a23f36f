/*
 * Holds the billing answer as flat fields. The int fields default to 0 when the answer lacks them.
 * That is the same value as code valid and status unpaid, so a missing field cannot be told apart
 * from a real 0.
 */
package com.norbelio.virtual.beans;

/**
 * The billing answer (Payment.Results): code 0 when valid, status 0 unpaid, 1 monthly, 2 yearly;
 * whether and where the banner shows, whether the drawer opens and the splash ad shows; the VIP
 * texts, the current prices in hundredths (p_year, p_month), the original prices (f_cost, m_cost)
 * and the plan names (c_year, c_month).
 */
public class PaymentResultsInfo extends StatusInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int code;
        private int status;
        private int show;
        private int position;
        private int display;
        private int boot_show;
        private String prompt;
        private String privilege;
        /**
         * Prices are whole hundredths: p_year 1800 stands for 18.00 and p_month 600 for 6.00.
         */
        private int p_year;
        private int p_month;
        /**
         * The original prices are text, unlike the int current prices, so comparing them needs
         * parsing first.
         */
        private String f_cost;
        private String m_cost;
        private String c_year;
        private String c_month;

        public int getCode() {
            return code;
        }

        public int getStatus() {
            return status;
        }

        public int getShow() {
            return show;
        }

        public int getPosition() {
            return position;
        }

        public int getDisplay() {
            return display;
        }

        public int getBoot_show() {
            return boot_show;
        }

        public String getPrompt() {
            return prompt;
        }

        public String getPrivilege() {
            return privilege;
        }

        public int getP_year() {
            return p_year;
        }

        public int getP_month() {
            return p_month;
        }

        public String getF_cost() {
            return f_cost;
        }

        public String getM_cost() {
            return m_cost;
        }

        public String getC_year() {
            return c_year;
        }

        public String getC_month() {
            return c_month;
        }
    }
}
