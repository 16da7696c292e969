/*
 * Key constants for user records, each string equal to its field name, covering identity, login,
 * profile, location, balances, referral count, vehicle details and account status.
 */
package com.obvovan.vid_add.dto;

public class UserDto {
    /**
     * Some keys differ by one letter or by role, such as image and images, from and to,
     * old_password and new_password, so the exact constant matters.
     */
    public static final String user_id = "user_id", email = "email", login_type = "login_type",
            name = "name", image = "image", images = "images", gender = "gender",
            customer_cre_datetime = "customer_cre_datetime", customer_id = "customer_id",
            cc_digit = "cc_digit", about = "about", ad_type = "ad_type", address = "address",
            admin = "admin", age = "age", balance = "balance", car_cat = "car_cat", city = "city",
            conv_balance = "conv_balance", country = "country", created_by = "created_by",
            device_token = "device_token", dob = "dob", fname = "fname", from = "from",
            isActive = "isActive", last_login = "last_login", lic_number = "lic_number",
            lname = "lname", mobile = "mobile", new_password = "new_password",
            old_password = "old_password", password = "password", pincode = "pincode",
            ref_count = "ref_count", state = "state", to = "to", type = "type", user = "user",
            user_cre_datetime = "user_cre_datetime", user_status = "user_status",
            user_type = "user_type", veh_number = "veh_number", verified = "verified";

}
