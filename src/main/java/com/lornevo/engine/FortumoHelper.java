/*
 * Reports every operator as unsupported, since both isSupportedOperator overloads log their
 * arguments and return false. The payment and status methods take product and service details but
 * have empty bodies. onPaymentStatusResponse is declared as a native entry point that takes two
 * int values.
 */
package com.lornevo.engine;

import android.util.Log;

public class FortumoHelper 
{
	public static boolean isSupportedOperator()
	{
        Log.e("JAVA", "isSupportedOperator");
        return false;
    }
	
	public static boolean isSupportedOperator(String serviceId, String appId)
	{
        Log.e("JAVA", "isSupportedOperator serviceId = " + serviceId + " appId = " + appId);
        return false;
    }
    
	public static void makeConsumablePayment(final String productName, final String serviceId, final String appSecret, final String displayString)
	{
	}
    
	public static void makeNonConsumablePayment(final String productName, final String serviceId, final String appSecret, final String displayString)
	{
    }
    
	public static void getNonConsumablePaymentStatus(final int handlerId, final String serviceId, final String appSecret, final String productName)
	{
    }
	
	public static native void onPaymentStatusResponse(int aNameIndex, int status);
}
