/*
 * Key constants, each equal to its own name, for payment fields: payer details, amount, time, and
 * membership, purchase and customer ids.
 */
package com.obvovan.vid_add.dto;

public class PayDto {
    public static String pay_mem_id = "pay_mem_id", productinfo = "productinfo",
            name = "name", email = "email", phone = "phone", amount = "amount",
            datetime = "datetime", user_mem_id = "user_mem_id"
    ,pur_mem_id = "pur_mem_id",pur_user_id = "pur_user_id",customer_id = "customer_id";
}
