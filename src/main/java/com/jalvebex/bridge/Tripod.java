/*
 * Drives a motorised tripod over the native serial link, and initTripod must run first. It
 * requires hardware version 4 or later, runs the challenge-response authenticate, and marks the
 * tripod ready only if that passes and the battery reading is non-negative. setTripodSpeed and
 * getTripodBattery do nothing until the tripod is ready. The last accepted speed is kept in a
 * static field and copied into shoot-move-shoot requests posted on the EventBus.
 */
package com.jalvebex.bridge;

import com.jalvebex.event.BulbRampRequest;
import com.jalvebex.event.ShootMoveShootRequest;
import com.jalvebex.ptp.PtpLibrary;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;

public class Tripod {
	
	/**
	 * Holds the last speed that passed setTripodSpeed's checks, even if the device then rejected
	 * it.
	 */
	private static short tripodSpeed = 512;
	
	/**
	 * Names map to single bits, so combined directions are sums; directionName reads 1 + 4 = 5 as
	 * UPPER_LEFT. Unknown names give 0.
	 */
	public static int directionCode(String direction) {
		if (direction.equalsIgnoreCase("UP")) {
			return 0x01;
		}
		if (direction.equalsIgnoreCase("DOWN")) {
			return 0x02;
		}
		if (direction.equalsIgnoreCase("RIGHT")) {
			return 0x08;
		}
		if (direction.equalsIgnoreCase("LEFT")) {
			return 0x04;
		}
		return 0x00;
	}
			
	public synchronized static boolean authenticate() {
		
        byte result = 0;

        try {

            // Buffers with a backing array, which array() below reads on every JVM.
            ByteBuffer bufIv = ByteBuffer.allocate(16);
            ByteBuffer bufKey = ByteBuffer.allocate(16);

            // The native call fills both 16-byte buffers; the bytes put into bufIv are then
            // decrypted as the challenge under the received key.
            if (1!=PtpLibrary.INSTANCE.Serial_GetAuthentication(bufIv, bufKey)) return false;
           
            byte[] key = Arrays.copyOfRange(bufKey.array(), bufKey.arrayOffset(), bufKey.arrayOffset() + 16);
            byte[] iv = Arrays.copyOfRange(bufIv.array(), bufIv.arrayOffset(), bufIv.arrayOffset() + 16);
            byte[] plain = decryptAes(key, iv);

            // Guards the fixed 16-index loop below.
            if(plain.length < 16) {
            	return false;
            }
            // the answer is the decrypted challenge in reversed byte order, encrypted again
            byte[] testArray = new byte[16];
            for(int i = 0; i<16; i++) {
                    // For example, decrypted bytes p0..p15 become p15..p0 before they are
                    // encrypted again under the same key.
                    testArray[i] = plain[16-i-1];
            }

            byte[] answer = encryptAes(key, testArray);

            result = PtpLibrary.INSTANCE.Serial_SendAuthentication(ByteBuffer.wrap(answer), answer.length);

        } catch (Exception x) {
        	x.printStackTrace();
            return false;
        }

        return 1==result;

    }
	
	private static byte[] encryptAes(byte[] key, byte[] plain)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		// With NoPadding the input length must be a multiple of 16, otherwise doFinal throws;
		// authenticate catches that and returns false.
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(plain);
	}

	private static byte[] decryptAes(byte[] key, byte[] crypt)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(crypt);
	}

	private static boolean tripodReady;
	private static int hardwareVersion;

    public static boolean initTripod(){

    	hardwareVersion = getHardwareVersion();
    	if(!isVersionSupported()){
    	    return false;
    	}

        tripodReady = authenticate();
        // The battery is read after tripodReady is set, so a failed authentication makes
        // getTripodBattery return 0 without contacting the device.
        int battery = getTripodBattery();
        if(tripodReady){
           // A negative battery reading clears readiness even after authentication passed.
           tripodReady &= battery >= 0;
        }

        return tripodReady;

    }

	
	public static int getHardwareVersion(){
		return PtpLibrary.INSTANCE.SocketComms_HardwareVersion();
	}

    public static int getTripodBattery(){
        return isTripodReady() ? PtpLibrary.INSTANCE.Serial_GetTripodBattery() : 0;
    }

	private static boolean isVersionSupported(){
		return hardwareVersion >= 4;
	}

	private static boolean isTripodReady(){
		return tripodReady;
	}

	public static boolean setTripodSpeed(short speed){
		
		if(!isTripodReady()){
			return false;
		}
		// Readiness is checked first, so an out-of-range speed on a tripod that isn't ready
		// returns false instead of throwing.
		if ((speed<0)||(speed>1023)) {
		    throw new IllegalArgumentException("Range for speed is 0 to 1023 inclusive");
		}
	
		tripodSpeed = speed;
		return PtpLibrary.INSTANCE.Serial_SendTripodSpeed(speed)==1;
		
	}
	
	public static boolean moveTripod(int direction) {
		// The direction is cut to a byte; the values 0 to 10 produced by directionCode fit.
		return 1 == PtpLibrary.INSTANCE.Serial_SendMoveTripod((byte)direction);
	}

	public static void postTripodEvent(int shotCount, int direction, int moveDuration, int shotDelay) {
		ShootMoveShootRequest smsr = new ShootMoveShootRequest(shotCount, direction, moveDuration, tripodSpeed, shotDelay);
		EventBus.getDefault().post(smsr);
	}

	public static void postMovementEvent(int shotCount, int direction, int moveDuration, int shotDelay, int initialExposure, int maxExposure,
			int evChange, int holdTime) {

		// Unlike postTripodEvent, this request does not carry tripodSpeed.
		BulbRampRequest brr = new BulbRampRequest(shotCount, direction, moveDuration, shotDelay, initialExposure, maxExposure, evChange, holdTime);
		EventBus.getDefault().post(brr);
		
	}
	
	public static String directionName(int direction) {
		switch (direction) {
		case 0: return "NONE";

		case 1: return "UP";
		case 2: return "DOWN";
		
		case 4: return "LEFT";
		case 5: return "UPPER_LEFT";
		case 6: return "DOWN_LEFT";
		
		case 8: return "RIGHT";
		case 9: return "UPPER_RIGHT";
		case 10: return "DOWN_RIGHT";
		
		}
		// Codes that combine opposite directions, such as 3 or 12, end up here.
		return "UNDEFINED";
	}

}
