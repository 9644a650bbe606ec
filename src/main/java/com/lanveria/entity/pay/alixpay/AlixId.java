/*
 * Message codes for payment callbacks; AlixPay's handler treats RQF_PAY (1) as a result.
 */
package com.lanveria.entity.pay.alixpay;

public final class AlixId {

    public static final int BASE_ID = 0;

    public static final int RQF_PAY = BASE_ID + 1;

    public static final int RQF_INSTALL_CHECK = BASE_ID + 2;

}
