/*
 * Key constants, each equal to its name, for a bank record's account details, PayPal id and
 * timestamp.
 */
package com.obvovan.vid_add.dto;

public class BankDto {
    public static final String bank_id = "bank_id", bank_user_id = "bank_user_id",
            acc_name = "acc_name", acc_no = "acc_no",
            acc_ifsc = "acc_ifsc", bank_name = "bank_name",
            paypal_id = "paypal_id", bank_dtatetime = "bank_dtatetime";
}
