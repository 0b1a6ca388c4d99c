/*
 * Declares the Java binding, through JNA, to the native library "ptplibrary". It has four parts: a
 * Library interface whose abstract methods JNA binds by exact name to exported C functions, typed
 * handle wrappers, callback types, two fixed-layout structures, and a large table of int
 * constants. Callers reach native code only through INSTANCE, and each call converts Java
 * arguments to C values (int to 32 bits, short to 16, byte to 8, String and arrays to temporary
 * native copies) and converts the result back. Many functions appear twice: a deprecated form
 * taking raw Pointer or IntByReference, and a form taking NIO buffers, String or arrays. Both
 * overloads reach the same native symbol. The constants are compile-time values that the compiler
 * inlines, so reading them never initializes the interface and never loads the library.
 */
package com.jalvebex.ptp;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.Structure;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public interface PtpLibrary extends Library {
    /**
     * Interface fields are implicitly static and final. They are set when the interface is first
     * initialized, which happens on first use of a non-constant member such as this field or
     * INSTANCE. If the library cannot be found, JNA throws UnsatisfiedLinkError there. Because
     * that is an Error, it escapes the initializer unchanged, and every later access to these
     * fields fails with NoClassDefFoundError. This handle allows raw symbol lookups, such as
     * getFunction, outside the typed methods.
     */
    @SuppressWarnings("deprecation")
    NativeLibrary    JNA_NATIVE_LIB = NativeLibrary.getInstance("ptplibrary");
    /**
     * INSTANCE is a JNA proxy. Calling one of the methods below looks up a native function with
     * exactly that method's name and marshals the arguments by their Java types. Each symbol is
     * resolved on the method's first call, so a name missing from the library shows up as
     * UnsatisfiedLinkError at that call rather than at load. The library name string must stay
     * equal to the one in JNA_NATIVE_LIB and in JNA_LIBRARY_NAME.
     */
    PtpLibrary       INSTANCE       = Native.loadLibrary("ptplibrary", PtpLibrary.class);

    /**
     * Typed wrapper around a native address. JNA passes a PointerType argument as its raw pointer
     * value. The public no-argument constructor is what JNA uses when it must create an instance
     * itself, after which it sets the address. The Pointer constructor wraps an address the caller
     * already holds.
     */
    class OpaqueHandle extends PointerType {
        public OpaqueHandle(Pointer p) {
            super(p);
        }

        public OpaqueHandle() {
        }
    }

    /**
     * Kept as a separate subclass so that PtpGenericInterface_Initialize's three handle parameters
     * cannot be swapped. Passing a CameraHandle where an ObjectHandle is expected fails to
     * compile, even though all three reach native code as plain addresses.
     */
    class CameraHandle extends PointerType {
        public CameraHandle(Pointer p) {
            super(p);
        }

        public CameraHandle() {
        }
    }

    class ObjectHandle extends PointerType {
        public ObjectHandle(Pointer p) {
            super(p);
        }

        public ObjectHandle() {
        }
    }

    class StorageHandle extends PointerType {
        public StorageHandle(Pointer p) {
            super(p);
        }

        public StorageHandle() {
        }
    }

    /**
     * JNA turns an object implementing a Callback interface's single method into a native function
     * pointer. Native code may invoke that pointer after the registering call returns. The Java
     * object must therefore stay strongly reachable, for example held in a field, for as long as
     * native code may call it. Otherwise the garbage collector can reclaim it and a later native
     * call fails.
     */
    interface ActionCallback extends Callback {
        void apply();
    }

    /**
     * Receives one 32-bit int per invocation. It runs on whatever thread the native code calls
     * from, so an implementation must not assume it runs on the thread that registered it.
     */
    interface EventCallback extends Callback {
        void apply(int p0);
    }

    /**
     * The returned Pointer is handed back to native code as a raw address, with null becoming
     * NULL. Whatever memory it addresses must still be valid when the native side reads it.
     */
    interface OobCallback extends Callback {
        Pointer apply(Pointer p0);
    }

    /**
     * Uses the method name callback rather than apply. JNA accepts any method name when the
     * interface declares exactly one method; when there are several, it picks the one named
     * callback.
     */
    interface ProgressCallback extends Callback {
        void callback(int current);
    }

    /**
     * Mirrors a native struct of three inline byte arrays: 256 + 8 + 128 = 392 bytes, with no
     * padding because every member is byte-aligned. JNA derives the layout from the array lengths,
     * which is why both constructors keep exactly these sizes.
     */
    class NetworkConfig extends Structure {
        public byte[] ssid       = new byte[256];
        public byte[] encryption = new byte[8];
        public byte[] key        = new byte[128];

        public NetworkConfig() {
            super();
        }

        /**
         * Field initializers run right after super(), so at each check the fields still hold the
         * default arrays, and their lengths (256, 8, 128) are the required sizes. A wrong length,
         * such as a 32-byte ssid, throws IllegalArgumentException. Each accepted array is stored
         * by reference, not copied, so the caller's later changes are what JNA writes to native
         * memory on the next call.
         */
        public NetworkConfig(byte[] ssid, byte[] encryption, byte[] key) {
            super();
            if (ssid.length != this.ssid.length) {
                throw new IllegalArgumentException("Wrong array size !");
            }
            this.ssid = ssid;
            if (encryption.length != this.encryption.length) {
                throw new IllegalArgumentException("Wrong array size !");
            }
            this.encryption = encryption;
            if (key.length != this.key.length) {
                throw new IllegalArgumentException("Wrong array size !");
            }
            this.key = key;
        }

        /**
         * JNA lays fields out in the order this list gives, not in declaration order. Each name
         * must match a public field exactly; renaming a field without updating the list makes JNA
         * reject the structure on first use.
         */
        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("ssid", "encryption", "key");
        }
    }

    /**
     * Native record of 64 + 1 + 1 = 66 bytes. The two single-byte members are signed in Java, so a
     * value above 127 reads back negative: a native 200 appears as -56, and signalStrength & 0xFF
     * recovers 200.
     */
    class NetworkInfo extends Structure {
        public byte[] ssid = new byte[64];
        public byte   encryption;
        public byte   signalStrength;

        public NetworkInfo() {
            super();
        }

        /**
         * Only ssid is length-checked; the two byte members accept any value. As in NetworkConfig,
         * the array is kept, not copied.
         */
        public NetworkInfo(byte[] ssid, byte encryption, byte signalStrength) {
            super();
            if (ssid.length != this.ssid.length) {
                throw new IllegalArgumentException("Wrong array size !");
            }
            this.ssid = ssid;
            this.encryption = encryption;
            this.signalStrength = signalStrength;
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("ssid", "encryption", "signalStrength");
        }
    }

    /**
     * The UnusedReturnValue suppressions here and below only silence IDE notices about discarded
     * results; they change nothing in how JNA binds or calls the function.
     */
    @SuppressWarnings("UnusedReturnValue")
    PropertyInfo.PropertyInfoByValue PropertyNameFromTable(int i);

    /**
     * Codes travel as a 16-bit Java short, so values above 0x7FFF need a cast. For example,
     * (short) 0xA001 is -24575, and the native function still receives the bit pattern 0xA001. JNA
     * copies the returned C string into a new Java String, and a NULL return becomes null.
     */
    String PtpCodes_StringForResponseCode(short response);

    /**
     * Standard operation codes such as 0x1009 fit in a short unchanged. Extension codes at 0x9000
     * and above turn negative when cast, e.g. (short) 0x9001 is -28671, but the same 16 bits reach
     * native code.
     */
    String PtpCodes_StringForCommandCode(short command);

    /**
     * JNA hands back the raw 8-bit value rather than a boolean, here and in every other
     * byte-returning function. Compare the result with 0 instead of expecting true or false.
     */
    byte PtpGenericInterface_IsMovieFormat(int value);

    int PtpGenericInterface_SupportsMovieRecording();

    int PtpGeneric_RefreshPropertyDescription(int property);

    /**
     * isRaw is an 8-bit flag passed as a Java byte, so a caller converts a boolean with a cast
     * such as (byte) (raw ? 1 : 0). The three int parameters pass through as 32-bit values in the
     * order shown.
     */
    int PtpGenericInterface_GetMaxNumberOfHdrSteps(int range, int offset, int relative, byte isRaw);

    /**
     * Takes and returns a 32-bit float. isDecreasing is a full int flag, unlike the byte flags
     * elsewhere in this interface, so the two kinds of flag are not interchangeable without
     * conversion.
     */
    float PtpGenericInterface_GetNextBracketStep(float nextStep, int isDecreasing);

    int PtpGenericInterface_SetBracketing(int shots);

    @SuppressWarnings("UnusedReturnValue")
    float PtpGenericInterface_MaxExposureBracketStop();

    int PtpGenericInterface_ExposureBracketValueForStop(float exposureBracketStop);

    /**
     * The native function writes its stop values into caller-provided storage. Native code sees
     * only an address, so the buffer's capacity must cover every float that is written.
     */
    int PtpGenericInterface_GetExposureBracketingStops(float exposureBracketStop, FloatBuffer exposureStops);

    /**
     * Same native symbol as the FloatBuffer form. A FloatByReference supplies room for exactly one
     * 4-byte float.
     */
    @Deprecated
    int PtpGenericInterface_GetExposureBracketingStops(float exposureBracketStop, FloatByReference exposureStops);

    byte PtpGenericInterface_IsExposureBracketingEnabled();

    float PtpGenericInterface_StopForExposureCompensationValue(int exposureCompensation);

    float PtpGenericInterface_MaxExposureCompensationStop();

    @SuppressWarnings("UnusedReturnValue")
    float PtpGenericInterface_MinExposureCompensationStop();

    int PtpGenericInterface_ExposureCompensationValueForStop(float stop);

    byte PtpGenericInterface_IsExposureCompensationEnabled();

    int PtpGenericInterface_ExposureCompensationStepSize();

    /**
     * Returns a raw native Pointer with no length attached. JNA performs no bounds checks on it,
     * so reading from it needs a size known from elsewhere. The ten parameters match the first ten
     * of SendPackRepeatImageCapture in type and order.
     */
    Pointer PtpGenericInterface_PackRepeatImageCapture(int shotCount, int initialDelay, int shotDelay, int bulbDuration, byte flagA, int flagB, int shotDelayRepeated, int exposure, int aperture, byte flagC);

    /**
     * The packed result comes back through data. JNA allocates a pointer-sized slot, the native
     * function stores an address there, and data.getValue() reads it after the call (null if
     * zero). Unlike SendPackStepPropertyWithShots, which starts with propertyCode and takes a
     * different parameter set, this form puts property fourth. Arguments therefore cannot be
     * forwarded positionally between the two.
     */
    int PtpGenericInterface_PackStepPropertyWithShots(int startValue, int stopValue, int shots, int property, int direction, PointerByReference data, byte asProperty);

    /**
     * Adds a trailing byte wait to the same ten packing parameters and returns an 8-bit status
     * instead of the packed buffer.
     */
    byte PtpGenericInterface_SendPackRepeatImageCapture(int shotCount, int initialDelay, int shotDelay, int bulbDuration, byte flagA, int flagB, int shotDelayRepeated, int exposure, int aperture, byte flagC, byte wait);

    int PtpGenericInterface_SendPackStepPropertyWithShots(int propertyCode, int startValue, int stepSize, int initialDelay, int extraDelay, int shotCount, byte offset, byte wait);

    /**
     * Follows the same out-parameter pattern as PackStepPropertyWithShots. SendPackBulbCapture
     * takes the same two ints and returns a byte instead of handing data back.
     */
    int PtpGenericInterface_PackBulbCapture(int bulbTime, int property, PointerByReference data);

    byte PtpGenericInterface_SendPackBulbCapture(int bulbTime, int property);

    PropertyEvent.PropertyEventByValue PtpGenericInterface_TestEventReturn();

    PropertyEvent.PropertyEventByValue PtpGenericInterface_TestEventPointerReturn();

    /**
     * Argument order is storage, object, camera, then callback. The distinct handle types turn a
     * swap into a compile error. The ActionCallback may be called after this returns, so the
     * caller keeps it strongly referenced.
     */
    void PtpGenericInterface_Initialize(StorageHandle storageInfo, ObjectHandle objectInfo, CameraHandle handle, ActionCallback callback);

    /**
     * Both ByteBuffers are passed as addresses; native code gets lengths only from the int
     * parameters. The three byte parameters are signed in Java, so values from 128 to 255 must be
     * cast: (byte) 0xA0 is -96 and arrives as 0xA0.
     */
    int SendRelayMessage(ByteBuffer p0, int p1, byte p2, byte p3, byte p4, int p5, ByteBuffer p6);

    /**
     * Same native symbol. With raw Pointers, the caller allocates the memory, for example with
     * com.sun.jna.Memory, and keeps it reachable across the call.
     */
    @Deprecated
    int SendRelayMessage(Pointer p0, int p1, byte p2, byte p3, byte p4, int p5, Pointer p6);

    int PtpGenericInterface_StartMovieMode();

    @SuppressWarnings("UnusedReturnValue")
    int PtpGenericInterface_StopMovieMode();

    int PtpGenericInterface_StartRecordMovie();

    int PtpGenericInterface_StopRecordMovie();

    /**
     * Native code sees only the buffer's address, so size is its only bound and must not exceed
     * the buffer's capacity. For example, ByteBuffer.allocateDirect(64) pairs with a size of 64.
     */
    int GetJalveBexSerialNumber(ByteBuffer buffer, int size);

    /**
     * JNA copies the byte[] into temporary native memory for the call and copies it back
     * afterward. p1 is passed separately and must not exceed p0.length for the copy to cover it.
     */
    @SuppressWarnings("UnusedReturnValue")
    int SendSerialMessage(byte[] p0, int p1);

    @Deprecated
    int SendSerialMessage(Pointer p0, int p1);

    void ReadSocketLoop();

    @SuppressWarnings("UnusedReturnValue")
    int ReadSerialMessage();

    /**
     * Out-parameter form. The address the native side stores into outBuffer is read with
     * outBuffer.getValue() after the call, and the int result is returned separately.
     */
    int ReadSerialMessageBuffer(PointerByReference outBuffer);

    @SuppressWarnings("UnusedReturnValue")
    byte StackShot_IsConnected();

    @SuppressWarnings("UnusedReturnValue")
    byte StackShot_Open();

    void StackShot_CancelStack();

    @SuppressWarnings("UnusedReturnValue")
    int StackShot_MoveInDirection(int isDown);

    /**
     * Native code may invoke the ProgressCallback with an int while the stack runs, on its own
     * thread. Keep the callback referenced for as long as it may still be called.
     */
    @SuppressWarnings("UnusedReturnValue")
    byte StackShot_TakeIncrementalStack(int shots, float stopSize, ProgressCallback callback);

    @SuppressWarnings("UnusedReturnValue")
    byte StackShot_TakeStartToEndStack(int shots, ProgressCallback callback);

    /**
     * FloatByReference gives native code one 4-byte float slot. JNA passes the slot's address, and
     * values.getValue() reads whatever the native side left there after the call.
     */
    byte StackShot_SetStartPosition(FloatByReference values);

    byte StackShot_SetEndPosition(FloatByReference values);

    @SuppressWarnings("UnusedReturnValue")
    int StackShot_Stop();

    @SuppressWarnings("UnusedReturnValue")
    int StackShot_SetSpeed(float speed);

    /**
     * useCable is an 8-bit flag. JNA passes exactly the byte given, with no boolean conversion.
     */
    void StackShot_SetUseCableTrigger(byte useCable);

    /**
     * Eight positional arguments, with a byte in sixth place. Serial_SendUsbBulbRampMessage has
     * the same type sequence, so the same values can be passed to either in the same order.
     */
    @SuppressWarnings("UnusedReturnValue")
    byte Serial_SendBulbRampMessage(int p0, int p1, int p2, int p3, int p4, byte p5, int p6, int p7);

    /**
     * maxExposure is a signed byte while the other parameters are int. A value of 150 must be
     * passed as (byte) 150, which is -106, and arrives natively as the bit pattern 0x96.
     */
    @SuppressWarnings("UnusedReturnValue")
    byte Serial_SendUsbBulbRampMessage(int shotCount, int direction, int moveDuration, int shotDelay, int initialExposure, byte maxExposure, int evChange, int holdTime);

    /**
     * speed is a signed 16-bit short, so Java accepts only -32768 to 32767 without a cast. A value
     * such as 40000 needs (short) 40000, which is -25536, and keeps the same 16 bits.
     */
    byte Serial_SendTripodSpeed(short speed);

    @SuppressWarnings("UnusedReturnValue")
    byte Serial_SendMoveTripod(byte direction);

    @SuppressWarnings("UnusedReturnValue")
    byte Serial_SendMoveTripodDuration(byte p0, int seconds);

    byte Serial_SendShutterCapture(int length);

    @SuppressWarnings("UnusedReturnValue")
    byte Serial_SendShutterStart();

    @SuppressWarnings("UnusedReturnValue")
    byte Serial_SendStopTripod();

    int PtpGenericInterface_SetConnectionHostMode(byte mode, byte persist);

    byte PtpGenericInterface_IsFocusAuto();

    int PtpGenericInterface_SetFocusMode(int value);

    @SuppressWarnings("UnusedReturnValue")
    int PtpGenericInterface_FocusMode();

    @SuppressWarnings("UnusedReturnValue")
    byte PtpGenericInterface_DoLiveViewFocusHack();

    @SuppressWarnings("UnusedReturnValue")
    byte PtpGenericInterface_SupportsFocusChange();

    @Deprecated
    float PtpGenericInterface_BumpIso(int currentIso, int stops, IntByReference isos);

    /**
     * isos is caller storage passed only as an address, so its capacity must cover whatever ints
     * the native function writes. The float result comes back directly.
     */
    float PtpGenericInterface_BumpIso(int currentIso, int stops, IntBuffer isos);

    /**
     * Returns an address with no length. The Pointer stays usable only as long as the native
     * memory it refers to.
     */
    Pointer WaitForUnsolicitedMessage();

    /**
     * p1 is passed by address with p2 alongside it; p0 is a single signed byte. The signature does
     * not fix the units of timeout, which is a plain 32-bit int.
     */
    Pointer WriteAndReadNetworkMessage(byte p0, ByteBuffer p1, int p2, int timeout);

    @Deprecated
    Pointer WriteAndReadNetworkMessage(byte p0, Pointer p1, int p2, int timeout);

    /**
     * Two out-parameters: inBuffer receives an address readable through getValue(), and
     * outSize.get(0) reads the int the native side wrote. When both are set, the bytes can be
     * copied out as inBuffer.getValue().getByteArray(0, outSize.get(0)). format is a 16-bit short.
     */
    int PtpGenericInterface_ExtractLiveViewImage(PointerByReference inBuffer, IntBuffer outSize, short format);

    /**
     * Same pairing as ExtractLiveViewImage: data carries back an address and size an int count.
     * handle is a 32-bit int, so a handle above 0x7FFFFFFF appears negative in Java but reaches
     * native code unchanged.
     */
    int PtpGenericInterface_GetObject(int handle, PointerByReference data, IntBuffer size);

    @Deprecated
    int PtpGenericInterface_ExtractLiveViewImage(PointerByReference inBuffer, IntByReference outSize, short format);

    @Deprecated
    int PtpGenericInterface_GetObject(int handle, PointerByReference data, IntByReference size);

    /**
     * JNA converts the String into a NUL-terminated byte string in its default encoding, and that
     * copy exists only for the duration of the call. Native code must not keep the pointer.
     */
    int PtpGenericInterface_GetAndWriteObject(String p0, int objectId);

    @Deprecated
    int PtpGenericInterface_GetAndWriteObject(Pointer p0, int objectId);

    int PtpGenericInterface_GetAndWriteThumbnail(String p0, int objectId);

    @Deprecated
    int PtpGenericInterface_GetAndWriteThumbnail(Pointer p0, int objectId);

    PropertyDesc.PropertyDescByValue PtpGenericInterface_GetJniProperty(int propertyCode);

    PropertyDescriptor.PropertyDescriptorByValue PtpGenericInterface_GetEditableProperty(int p0);

    void PtpJniInterface_ClientSyncronousInitialize();

    void PtpJniInterface_SyncronousInitialize();

    ObjectInfo.ObjectInfoByValue PtpJniInterface_BlockForNewObject();

    int PtpJniInterface_BlockForEvent(PropertyDesc propertyDesc, ObjectInfo objectInfo);

    PropertyDescriptor.PropertyDescriptorByValue PtpGenericInterface_GetProperty(int p0);

    void PtpGenericInterface_AllocateMemory(PointerByReference p0, int p1);

    @SuppressWarnings("UnusedReturnValue")
    int PtpGenericInterface_IsPropertySupported(int propertyCode);

    byte PtpGenericInterface_CanFocus();

    @SuppressWarnings("UnusedReturnValue")
    int PtpJniInterface_BlockForOob(PointerByReference outBuffer);

    void PtpJniInterface_DoneWithOobBuffer();

    void PtpJniInterface_BreakOobLoop();

    int PtpGenericInterface_GetCameraInfo(DeviceInfo deviceInfo);

    @SuppressWarnings("UnusedReturnValue")
    int PtpGenericInterface_CameraManufacturer();

    byte PtpGenericInterface_IsRawFormat(int format);

    byte PtpGenericInterface_IsJpgFormat(int format);

    /**
     * The NetworkConfig is passed by address. JNA writes the three arrays into the struct's
     * 392-byte native block before the call and reads the block back into the Java fields
     * afterward.
     */
    byte Comms_AddNetwork(NetworkConfig p0);

    byte Comms_CancelDelayMessage();

    byte Comms_CheckSerialStatus();

    byte Comms_DisableFtpSharing();

    @Deprecated
    int Comms_GetAndShareObject(ObjectInfo objectInfo, PointerByReference data, IntByReference size);

    int Comms_GetAndShareObject(ObjectInfo objectInfo, PointerByReference data, IntBuffer size);

    @Deprecated
    int Comms_GetAndShareThumbnail(ObjectInfo objectInfo, PointerByReference data, IntByReference size, Pointer orientation);

    /**
     * orientation is passed by address, so native code can write a byte into it. data and size
     * follow the same address-and-count pattern as GetObject.
     */
    int Comms_GetAndShareThumbnail(ObjectInfo objectInfo, PointerByReference data, IntBuffer size, ByteBuffer orientation);

    /**
     * Two overloads share one symbol. This form receives a native address. The array form passes
     * the address of the first NetworkInfo, so its elements must be contiguous native memory, as
     * created by new NetworkInfo().toArray(n), each 66 bytes apart. After the call, JNA reads
     * every element back into its Java fields.
     */
    int Comms_GetAvailableNetworks(PointerByReference p0);

    int Comms_GetAvailableNetworks(NetworkInfo[] p0);

    int Comms_GetCurrentNetwork(PointerByReference p0);

    int Comms_GetKnownNetworks(PointerByReference p0);

    void Comms_GetLastSharedObjectInfo(ObjectInfo p0);

    byte Comms_GetNetworkChannel();

    byte Comms_GetPrinter();

    byte Comms_HardwareVersion();

    byte Comms_IsFtpHardwareSharingEnabled();

    /**
     * The String overload gets a NUL-terminated temporary copy from JNA. With this Pointer form,
     * the caller must supply the terminator and keep the memory alive.
     */
    @Deprecated
    byte Comms_JoinNetwork(Pointer p0);

    byte Comms_JoinNetwork(String p0);

    byte Comms_PlatformVersion();

    void Comms_PrepareObjectRelayCommand(ObjectInfo p0, int p1);

    void Comms_PrepareRelayCommand(int p0);

    @Deprecated
    byte Comms_RemoveNetwork(Pointer p0);

    byte Comms_RemoveNetwork(String p0);

    void Comms_RemoveRelayCommand(int p0);

    void Comms_ResetHardwareVersion();

    @Deprecated
    byte Comms_SendDeviceName(Pointer p0);

    byte Comms_SendDeviceName(String p0);

    byte Comms_SendImageToClients(ObjectInfo objectInfo);

    /**
     * textLength is a signed byte, so lengths from 128 to 255 must be cast: (byte) 200 is -56 and
     * arrives as 0xC8. The byte length JNA produces from a String can exceed
     * watermarkText.length() for non-ASCII text, which matters whenever textLength is derived from
     * the String.
     */
    @Deprecated
    byte Comms_SendWatermarkToClients(Pointer watermarkText, byte textLength, byte secondByte);

    byte Comms_SendWatermarkToClients(String watermarkText, byte textLength, byte secondByte);

    byte Comms_ServerPing();

    byte Comms_SetBroadcastFlag(byte p0);

    byte Comms_SetNetworkChannel(byte p0);

    @Deprecated
    byte Comms_SetNetworkPassword(Pointer p0);

    byte Comms_SetNetworkPassword(String p0);

    int Comms_SetPrinter(byte enable);

    byte Comms_StartClientReadThread();

    int Comms_ToggleLiveViewSharing(byte enable);

    byte Comms_ToggleUsbInterruptRead(byte enable);

    void ForceUnsolicitedWaitToReturn();

    @Deprecated
    int Histogram_GenerateHistogram(Pointer p0, int p1, IntByReference p2, int p3, int p4);

    /**
     * The ByteBuffer goes by address with p1 alongside it. The IntBuffer p2 is caller storage the
     * native function may fill with ints, so its capacity must cover what is written.
     */
    int Histogram_GenerateHistogram(ByteBuffer p0, int p1, IntBuffer p2, int p3, int p4);

    /**
     * The four GenerateRgb overloads reach one native symbol and differ only in how arguments
     * travel. The options are raw Pointers, ByteBuffer addresses, a PointerByReference slot the
     * function can store an address into, or a String. For a String, JNA makes a temporary
     * NUL-terminated copy and never copies changes back.
     */
    @Deprecated
    int Histogram_GenerateRgb(Pointer red, Pointer green, Pointer blue, int length, Pointer histogram);

    @Deprecated
    int Histogram_GenerateRgb(Pointer red, Pointer green, Pointer blue, int length, PointerByReference histogram);

    int Histogram_GenerateRgb(ByteBuffer red, ByteBuffer green, ByteBuffer blue, int length, PointerByReference histogram);

    int Histogram_GenerateRgb(ByteBuffer red, ByteBuffer green, ByteBuffer blue, int length, String histogram);

    int PtpEosInterface_ExtractLiveViewImageSpecial(PointerByReference p0, IntByReference p1, Pointer p2, int p3);

    /**
     * JNA resolves the symbol from the method name exactly as written. This name, with no
     * underscore after the prefix, is therefore the one looked up in the library.
     */
    int PtpGenericInterfaceStepsForStop(int propertyCode);

    byte PtpGenericInterface_ApertureEnabled(int p0);

    byte PtpGenericInterface_BatteryPercentage(int value);

    /**
     * The result is a signed byte. It compares directly with the byte-typed model constants below,
     * but an int-typed one needs masking: (byte) 206 is -50, and only (value & 0xFF) equals 206
     * again.
     */
    byte PtpGenericInterface_CameraModel();

    int PtpGenericInterface_CanStartBulb();

    void PtpGenericInterface_CancelFocusStack();

    int PtpGenericInterface_CloseSession();

    int PtpGenericInterface_DeleteObject(int handle, int format);

    int PtpGenericInterface_DoFocusStack(int shots, int stepSize);

    /**
     * Native code may call the ProgressCallback with the current count while the stack runs, so
     * the callback must stay strongly reachable for that time.
     */
    int PtpGenericInterface_DoFocusStackWithCallback(int shots, int stepSize, int delay, ProgressCallback callback);

    int PtpGenericInterface_DriveLens(int steps);

    byte PtpGenericInterface_ExposureCompensationEnabled(int p0);

    /**
     * file is a raw address, with length passed separately. offset and size are two distinct
     * IntBuffers, each read at index 0 after the call.
     */
    int PtpGenericInterface_ExtractQuickRaster(Pointer file, int length, IntBuffer offset, IntBuffer size);

    @Deprecated
    int PtpGenericInterface_ExtractThumbnail(Pointer p0, IntByReference p1, Pointer p2, short p3);

    int PtpGenericInterface_ExtractThumbnail(ByteBuffer p0, IntBuffer p1, ByteBuffer p2, short p3);

    int PtpGenericInterface_Focus();

    void PtpGenericInterface_FreePointer(Pointer p0);

    @Deprecated
    int PtpGenericInterface_GetLiveViewImage(PointerByReference p0, IntByReference p1);

    int PtpGenericInterface_GetLiveViewImage(PointerByReference p0, IntBuffer p1);

    @Deprecated
    int PtpGenericInterface_GetLiveViewImageWithBuffer(Pointer buffer, IntByReference length);

    /**
     * buffer is caller storage passed by address. length passes an address too, so its first int
     * can carry a value in and come back changed.
     */
    int PtpGenericInterface_GetLiveViewImageWithBuffer(ByteBuffer buffer, IntBuffer length);

    byte PtpGenericInterface_GetMagnificationLevel();

    int PtpGenericInterface_GetNumStorageCards();

    @Deprecated
    int PtpGenericInterface_GetObjectHandles(int p0, short p1, short p2, PointerByReference p3, IntByReference p4);

    /**
     * p1 and p2 are 16-bit shorts. p3 receives an address back and p4 an int count, both read
     * after the call.
     */
    int PtpGenericInterface_GetObjectHandles(int p0, short p1, short p2, PointerByReference p3, IntBuffer p4);

    int PtpGenericInterface_GetObjectHandlesWrapper(PointerByReference handles, IntBuffer count);

    int PtpGenericInterface_GetObjectInfo(int handle, ObjectInfo objectInfo);

    @Deprecated
    int PtpGenericInterface_GetStorageIds(PointerByReference p0, IntByReference p1);

    int PtpGenericInterface_GetStorageIds(PointerByReference p0, IntBuffer p1);

    int PtpGenericInterface_GetStorageInfo(int p0, StorageInfo p1);

    @Deprecated
    int PtpGenericInterface_GetThumbnail(int handle, PointerByReference data, IntByReference size, Pointer orientation);

    int PtpGenericInterface_GetThumbnail(int handle, PointerByReference data, IntBuffer size, ByteBuffer orientation);

    @Deprecated
    int PtpGenericInterface_GetThumbnailWithBuffer(int p0, Pointer p1, int p2);

    int PtpGenericInterface_GetThumbnailWithBuffer(int p0, ByteBuffer p1, int p2);

    byte PtpGenericInterface_ImageFormatHasJpg(int value);

    int PtpGenericInterface_InitiateImageCapture();

    int PtpGenericInterface_InitiateShutterRelease();

    byte PtpGenericInterface_IsAutoExposureModeManual(int value);

    int PtpGenericInterface_IsBulbAvailable();

    int PtpGenericInterface_IsBulbMode();

    byte PtpGenericInterface_IsFocusStackSupported();

    byte PtpGenericInterface_IsImagePropertyRawOnly(int value);

    byte PtpGenericInterface_IsMovieModeForcedEnabled(int p0);

    byte PtpGenericInterface_IsNikon();

    String PtpGenericInterface_LensName();

    byte PtpGenericInterface_MaxMovieRecordingMinutes();

    @Deprecated
    int PtpGenericInterface_NumBytesForProperty(PropertyDescriptor p0);

    int PtpGenericInterface_NumBytesForProperty(PropertyDescriptor[] p0);

    int PtpGenericInterface_OpenSession();

    @Deprecated
    int PtpGenericInterface_PointerTest(byte p0, PointerByReference p1, IntByReference p2);

    int PtpGenericInterface_PointerTest(byte p0, PointerByReference p1, IntBuffer p2);

    @Deprecated
    int PtpGenericInterface_PopulatePropertyFromPropertyValueBuffer(int p0, Pointer p1, int p2);

    /**
     * The byte[] is copied to native memory before the call and back after it. p2 travels
     * separately and must not exceed p1.length.
     */
    int PtpGenericInterface_PopulatePropertyFromPropertyValueBuffer(int p0, byte[] p1, int p2);

    int PtpGenericInterface_PowerDown();

    int PtpGenericInterface_RegularLiveViewExtract(byte[] p0, int p1, short p2);

    /**
     * These are the only double-precision arguments in the interface; JNA passes them as 64-bit C
     * doubles.
     */
    int PtpGenericInterface_SetLiveViewPosition(double x, double y);

    int PtpGenericInterface_SetMagnification(int p0);

    /**
     * propertyCode and value are 32-bit ints, so 16-bit property codes such as 0xD100 pass without
     * casts. dataType is a single signed byte.
     */
    int PtpGenericInterface_SetPropertyValue(int propertyCode, int value, byte dataType);

    @Deprecated
    void PtpGenericInterface_SetSaveFolder(Pointer p0);

    void PtpGenericInterface_SetSaveFolder(String p0);

    int PtpGenericInterface_SetStandardLiveViewFocus();

    byte PtpGenericInterface_ShouldPresentBurstPicker(int propertyCode, int value);

    byte PtpGenericInterface_ShutterSpeedEnabled(int p0);

    int PtpGenericInterface_StartBulb();

    /**
     * Native code may call the EventCallback repeatedly with an int after this returns. The Java
     * object must stay strongly reachable for as long as it may still be called, or it can be
     * collected while still registered.
     */
    void PtpGenericInterface_StartEventCheckLoop(EventCallback p0);

    int PtpGenericInterface_StartSession(byte connectionMode);

    int PtpGenericInterface_StopBulb();

    int PtpGenericInterface_StopEventCheckLoop();

    int PtpGenericInterface_StopFocus();

    /**
     * Maps an int value to a float stop, the reverse direction of ExposureBracketValueForStop's
     * float-to-int signature.
     */
    float PtpGenericInterface_StopForExposureBracketValue(int value);

    String PtpGenericInterface_StringForPropertyCode(int p0);

    String PtpGenericInterface_StringForPropertyCodeValue(int propertyCode, int value);

    @Deprecated
    String PtpGenericInterface_StringForPropertyValue(PropertyInfo p0, int p1);

    String PtpGenericInterface_StringForPropertyValue(PropertyInfo[] p0, int p1);

    PropertyDesc.PropertyDescByValue PtpGenericInterface_TestPropertyPointerReturn();

    PropertyDesc.PropertyDescByValue PtpGenericInterface_TestPropertyReturn();

    int PtpGenericInterface_ToggleLiveView(int enable);

    int PtpGenericInterface_ToggleMagnification();

    void PtpJniInterface_ClearEventStack();

    int PtpNikonInterface_GetFocusModePropertyCode();

    int PtpNikonInterface_GetMaxContinuousShots();

    byte PtpNikonInterface_IsMirrorless();

    /**
     * Returns a 16-bit code as a signed short. A code such as 0xD054 arrives as -12204, and (code
     * & 0xFFFF) recovers 53332 for comparison with the int constants below.
     */
    short PtpNikonInterface_IsoPropertyCode();

    byte PtpNikonInterface_RequiresUsbInterruptForApplicationMode();

    byte PtpNikonInterface_UpdateProperty(int propertyCode);

    byte Serial_Authenticate();

    @Deprecated
    byte Serial_GetAuthentication(Pointer iv, Pointer key);

    /**
     * iv and key are passed as bare addresses with no lengths, so each buffer must already be
     * large enough for whatever the native function reads or writes.
     */
    byte Serial_GetAuthentication(ByteBuffer iv, ByteBuffer key);

    int Serial_GetTripodBattery();

    @Deprecated
    byte Serial_SendAuthentication(Pointer answer, int length);

    byte Serial_SendAuthentication(ByteBuffer answer, int length);

    /**
     * Twelve positional parameters of mixed width: bytes at positions 2, 7 and 12, and a short at
     * 4. JNA maps them strictly by position and type, so reordering or widening any of them
     * changes what native code reads.
     */
    byte Serial_SendRepeatMessage(int shotCount, byte direction, int moveDuration, short tripodSpeed, int shotDelay, int speed, byte returnToStart, int acceleration, int settleTime, int exposureTime, int repeatCount, byte interval);

    byte Sharing_ToggleSharing(byte enable);

    int SocketComms_CloseServerConnection();

    @Deprecated
    int SocketComms_ConnectToServer(Pointer address, int port, int timeout);

    /**
     * address is passed as a temporary NUL-terminated copy. port and timeout are plain 32-bit
     * ints.
     */
    int SocketComms_ConnectToServer(String address, int port, int timeout);

    byte SocketComms_HardwareVersion();

    int SocketComms_IsServerConnected();

    int SocketComms_LockTransport(byte p0);

    /**
     * Each of these reads hands back an address through its PointerByReference and an int as the
     * result. getValue() yields null if native code stored zero.
     */
    int SocketComms_ReadControlMessage(PointerByReference p0);

    int SocketComms_ReadMessage(PointerByReference p0);

    int SocketComms_ReadPtpMessage(PointerByReference p0);

    void SocketComms_ResetConnectionFailure();

    @Deprecated
    int SocketComms_SendControlMessage(byte p0, Pointer p1, int p2, PointerByReference p3);

    /**
     * p0 is a signed byte, so a code above 0x7F must be cast: (byte) 0xC5 is -59 and arrives as
     * 0xC5. p1 goes by address with p2 beside it, and p3 receives an address back.
     */
    int SocketComms_SendControlMessage(byte p0, ByteBuffer p1, int p2, PointerByReference p3);

    int SocketComms_SendControlMessageRequest(byte p0, PointerByReference p1);

    /**
     * The OobCallback becomes a native function pointer that may be called at any later time. The
     * delegate object must stay strongly reachable while registered, and the Pointer it returns
     * must address memory still valid when native code reads it.
     */
    void SocketComms_SetOOBDelegate(OobCallback p0);

    @Deprecated
    int SocketComms_TimedRead(Pointer p0, int p1);

    /**
     * p0 is passed by address, and p1 is the only size the native side is given.
     */
    int SocketComms_TimedRead(ByteBuffer p0, int p1);

    @Deprecated
    int SocketComms_WriteMessage(Pointer p0, int p1);

    /**
     * The byte[] is copied into native memory for the call. The count p1 must not exceed p0.length
     * for the copy to cover it; the same holds for WritePtpMessage.
     */
    int SocketComms_WriteMessage(byte[] p0, int p1);

    @Deprecated
    int SocketComms_WritePtpMessage(Pointer p0, int p1);

    int SocketComms_WritePtpMessage(byte[] p0, int p1);

    @Deprecated
    byte WaitForUnsolicitedMessageWithBuffer(PointerByReference p0, IntByReference p1);

    byte WaitForUnsolicitedMessageWithBuffer(PointerByReference p0, IntBuffer p1);

    @Deprecated
    int WaitForUnsolicitedMessageWithProvidedBuffer(Pointer p0, int p1);

    int WaitForUnsolicitedMessageWithProvidedBuffer(ByteBuffer p0, int p1);

    /**
     * JNA looks up this name, with its lowercase first letter, exactly as written.
     */
    byte sendWatermarkDisableToClients();

    /**
     * Sits inside the 0xFF00–0xFF10 block of locally defined error codes below, between 0xFF0D and
     * 0xFF0F. Every value in that block is taken, so a new code needs 0xFF11 or higher.
     */
    int ERROR_CONNECTION_FAILURE = 0xFF0E;

    /**
     * Message codes 1 through 11. The authentication pair continues them at 0x0C and 0x0D, so the
     * whole set runs from 1 to 13 without gaps.
     */
    int    SERIAL_DIRECT          = 1;
    int    SERIAL_FOCUS           = 2;
    int    SERIAL_CAPTURE         = 3;
    int    SERIAL_MOVE            = 4;
    int    SERIAL_BATTERY         = 5;
    int    SERIAL_VERSION         = 6;
    int    SERIAL_NUMBER          = 7;
    int    SERIAL_FOCUS_STOP      = 8;
    int    SERIAL_CAPTURE_STOP    = 9;
    int    SERIAL_MOVE_STOP       = 10;
    int    SERIAL_SET_SPEED       = 11;

    int SERIAL_AUTHENTICATION_CHALLENGE = 0x0C;
    int SERIAL_AUTHENTICATION_RESPONSE  = 0x0D;

    /**
     * 0xFFFFFFF has seven hex digits, giving 268,435,455, which is a positive int.
     */
    int SERIAL_INFINITE_TIME = 0xFFFFFFF;

    /**
     * Consecutive values from 7 to 15. CAM_TYPE_OOB further down is 0xF0 (240), outside this run.
     */
    int CAM_TYPE_FEEDBACK  = 7;
    int CAM_TYPE_NETWORK   = 8;
    int CAM_TYPE_SERIAL    = 9;
    int CAM_TYPE_PTP       = 10;
    int CAM_TYPE_PTP_EXT   = 11;
    int CAM_TYPE_CONTROL   = 12;
    int CAM_TYPE_DELAY_PTP = 13;
    int CAM_TYPE_SLEEP     = 14;
    int CAM_TYPE_RELAY     = 15;

    /**
     * The values are 0, 1, 2 and 4; 3 is not defined.
     */
    int DELAY_RESPONSE_OK        = 0;
    int DELAY_RESPONSE_ERROR     = 1;
    int DELAY_RESPONSE_BUSY      = 2;
    int DELAY_RESPONSE_CANCELLED = 4;

    /**
     * Declared out of numeric order. Sorted, they are 0x20, 0x30, 0x40, 0x50 and 0x60, all
     * distinct.
     */
    int DELAY_TYPE_FOCUS_STACK   = 0x20;
    int DELAY_TYPE_INTERVELOMETER = 0x40;
    int DELAY_TYPE_TRIPOD        = 0x60;
    int DELAY_TYPE_HDR           = 0x50;
    int DELAY_TYPE_BULB          = 0x30;

    int RELAY_DATA_NONE            = 0;
    int RELAY_DATA_PTP_OBJECT_INFO = 0xB0;

    int RELAY_RESPONSE_OK    = 0;
    int RELAY_RESPONSE_ERROR = 1;

    /**
     * 0xA0 here also appears as CONTROL_CLIENT_NAME, and RELAY_DATA_PTP_OBJECT_INFO's 0xB0 equals
     * CONTROL_PING. A bare byte value therefore cannot be identified without knowing which message
     * field it came from.
     */
    int RELAY_FLAG_DISTRIBUTE        = 0xa0;
    int RELAY_FLAG_INCLUDE_SELF      = 0xa1;
    int RELAY_FLAG_DISTRIBUTE_DIRECT = 0xa2;

    /**
     * The network-management codes fill 0xC1–0xCB but are not declared in numeric order, with 0xC2
     * and 0xC9 out of place. Every code of 0x80 or above exceeds Java's signed byte range and
     * needs a cast wherever a byte parameter carries it.
     */
    int CONTROL_SESSION_NOT_ACTIVE    = 0X0;
    int CONTROL_SESSION_ACTIVE        = 0X1;
    int CONTROL_SESSION_ACTIVE_STATUS = 0X10;
    int CONTROL_SERIAL_NUMBER         = 0X20;
    int CONTROL_HARDWARE_VERSION      = 0X30;
    int CONTROL_PLATFORM_VERSION      = 0X31;
    int CONTROL_GET_LOG_FILE          = 0X40;
    int CONTROL_REPLACE_BINARY        = 0X50;
    int CONTROL_NEW_FIRMWARE          = 0XD0;
    int CONTROL_WATERMARK             = 0X80;
    int CONTROL_CAMERA_MANUFACTURER   = 0X60;
    int CONTROL_CLIENT_NAME           = 0XA0;
    int CONTROL_ALLOW_SHARING         = 0X70;
    int CONTROL_GET_CLIENTS           = 0X90;
    int CONTROL_PING                  = 0XB0;
    int CONTROL_CANCEL_DELAY          = 0XE0;
    int CONTROL_GET_CURRENT_NETWORK   = 0XC1;
    int CONTROL_GET_AVAILABLE_NETWORKS = 0XC3;
    int CONTROL_GET_KNOWN_NETWORKS    = 0XC4;
    int CONTROL_ADD_NETWORK           = 0XC5;
    int CONTROL_JOIN_NETWORK          = 0XC2;
    int CONTROL_REMOVE_NETWORK        = 0XC6;
    int CONTROL_SET_CHANNEL           = 0XC7;
    int CONTROL_SET_BROADCAST_FLAG    = 0XC8;
    int CONTROL_GET_CHANNEL           = 0XCA;
    int CONTROL_GET_BROADCAST_CHANNEL = 0XCB;
    int CONTROL_SET_NETWORK_PASSWORD  = 0XC9;

    /**
     * 0x50 is also DELAY_TYPE_HDR. The four share codes run from 0x50 to 0x53 in reverse
     * declaration order.
     */
    int SHARE_LIVE_VIEW_IMAGE = 0X53;
    int SHARE_THUMBNAIL_IMAGE = 0X52;
    int SHARE_IMAGE           = 0X51;
    int SHARE_WATERMARK       = 0X50;

    /**
     * 256 equals the length of NetworkConfig.ssid.
     */
    int ARRAY_LENGTH = 256;

    /**
     * The values are not in angle order: 1, 6, 3 and 8 for 0°, 90°, 180° and 270°. Converting
     * between an angle and these codes needs a lookup, not arithmetic such as angle / 90.
     */
    int ORIENTATION_0_DEG   = 1;
    int ORIENTATION_90_DEG  = 6;
    int ORIENTATION_180_DEG = 3;
    int ORIENTATION_270_DEG = 8;

    int MAGNIFICATION_NORMAL = 1;
    int MAGNIFICATION_ZOOM   = 5;

    /**
     * 0xffffff is 16,777,215, the largest 24-bit unsigned value, and still a positive int.
     */
    int      EXPOSURE_DEFAULT        = 0xffffff;
    @SuppressWarnings("SpellCheckingInspection")
    String   JNA_LIBRARY_NAME        = "ptplibrary";

    int CANON       = 13;
    int NIKON       = 15;
    int ANDROID     = 1;

    // Camera model identifiers; D5, D7000 and D7200 are declared as signed bytes.
    int  D200   = 206;
    int  D3     = 204;
    int  D300   = 201;
    int  D300S  = 202;
    int  D3S    = 199;
    int  D3X    = 198;
    int  D4     = 200;
    /**
     * As unsigned bytes, the three byte-typed identifiers are 215, 194 and 214 (for example, -41 &
     * 0xFF = 215). None of them repeats an int-typed value here (192–208, 228, 229).
     */
    byte D5     = -41;
    int  D5000  = 192;
    int  D5100  = 193;
    int  D5200  = 207;
    int  D5300  = 208;
    int  D600   = 197;
    int  D700   = 195;
    byte D7000  = -62;
    int  D7100  = 205;
    byte D7200  = -42;
    int  D800   = 196;
    int  D90    = 203;
    int  SL1    = 229;
    int  T4i    = 228;

    /**
     * A PTP container header is 12 bytes: a 4-byte length, 2-byte type, 2-byte code and 4-byte
     * transaction ID. With at most five 4-byte parameters, a command container is at most 12 + 5 ×
     * 4 = 32 bytes.
     */
    int PTP_HEADER_LENGTH = 12;

    int PTP_MAX_NUM_PARAMS = 5;

    /**
     * Values 0 to 4 go in the header's 2-byte type field.
     */
    int PTP_CONTAINER_TYPE_UNDEFINED = 0X0;
    int PTP_CONTAINER_TYPE_COMMAND   = 0X1;
    int PTP_CONTAINER_TYPE_DATA      = 0X2;
    int PTP_CONTAINER_TYPE_RESPONSE  = 0X3;
    int PTP_CONTAINER_TYPE_EVENT     = 0X4;

    int PTP_Command_Undefined            = 0x1000;
    int PTP_Command_GetDeviceInfo        = 0x1001;
    int PTP_Command_OpenSession          = 0x1002;
    int PTP_Command_CloseSession         = 0x1003;
    int PTP_Command_GetStorageIDs        = 0x1004;
    int PTP_Command_GetStorageInfo       = 0x1005;
    int PTP_Command_GetNumObjects        = 0x1006;
    int PTP_Command_GetObjectHandles     = 0x1007;
    int PTP_Command_GetObjectInfo        = 0x1008;
    int PTP_Command_GetObject            = 0x1009;
    int PTP_Command_GetThumb             = 0x100A;
    int PTP_Command_DeleteObject         = 0x100B;
    int PTP_Command_SendObjectInfo       = 0x100C;
    int PTP_Command_SendObject           = 0x100D;
    int PTP_Command_InitiateCapture      = 0x100E;
    int PTP_Command_FormatStore          = 0x100F;
    int PTP_Command_ResetDevice          = 0x1010;
    int PTP_Command_SelfTest             = 0x1011;
    int PTP_Command_SetObjectProtection  = 0x1012;
    int PTP_Command_PowerDown            = 0x1013;
    int PTP_Command_GetDevicePropDesc    = 0x1014;
    int PTP_Command_GetDevicePropValue   = 0x1015;
    int PTP_Command_SetDevicePropValue   = 0x1016;
    int PTP_Command_ResetDevicePropValue = 0x1017;
    int PTP_Command_TerminateOpenCapture = 0x1018;
    int PTP_Command_MoveObject           = 0x1019;
    int PTP_Command_CopyObject           = 0x101A;
    int PTP_Command_GetPartialObject     = 0x101B;
    int PTP_Command_InitiateOpenCapture  = 0x101C;
    /**
     * Masking keeps the top hex digit. 0x1009 & 0xF000 is 0x1000, while a decimal vendor command
     * further down, such as 36865 (0x9001), gives 0x9000, the value of PTP_Command_EXTENSION.
     */
    int PTP_Command_EXTENSION_MASK       = 0xF000;
    int PTP_Command_EXTENSION            = 0x9000;

    /**
     * Standard events run from 0x4000 to 0x400E. 0x4443 and 0x4444 lie outside that run, and the
     * last two codes are in the 0xC000 range.
     */
    int  PTP_Event_Undefined              = 0x4000;
    int  PTP_Event_CancelTransaction      = 0x4001;
    int  PTP_Event_ObjectAdded            = 0x4002;
    int  PTP_Event_ObjectRemoved          = 0x4003;
    int  PTP_Event_StoreAdded             = 0x4004;
    int  PTP_Event_StoreRemoved           = 0x4005;
    int  PTP_Event_DevicePropChanged      = 0x4006;
    int  PTP_Event_ObjectInfoChanged      = 0x4007;
    int  PTP_Event_DeviceInfoChanged      = 0x4008;
    int  PTP_Event_RequestObjectTransfer  = 0x4009;
    int  PTP_Event_StoreFull              = 0x400A;
    int  PTP_Event_DeviceReset            = 0x400B;
    int  PTP_Event_StorageInfoChanged     = 0x400C;
    int  PTP_Event_CaptureComplete        = 0x400D;
    int  PTP_Event_UnreportedStatus       = 0X400E;
    int  PTP_Event_EndOfSession           = 0x4443;
    int  PTP_Event_CommunicationError     = 0x4444;
    int  PTP_EC_CANON_StartDirectTransfer = 0xC011;
    int  PTP_EC_CANON_StopDirectTransfer  = 0xC013;

    /**
     * Written in decimal: 14337 is 0x3801, and the run ends at 14352 (0x3810), consistent with the
     * hex in the two Undefined names.
     */
    int PTP_Image_Format_EXIF_JPEG        = 14337;
    int PTP_Image_Format_TIFF_EP          = 14338;
    int PTP_Image_Format_FlashPix         = 14339;
    int PTP_Image_Format_BMP              = 14340;
    int PTP_Image_Format_CIFF             = 14341;
    int PTP_Image_Format_Undefined_0x3806 = 14342;
    int PTP_Image_Format_GIF              = 14343;
    int PTP_Image_Format_JFIF             = 14344;
    int PTP_Image_Format_PCD              = 14345;
    int PTP_Image_Format_PICT             = 14346;
    int PTP_Image_Format_PNG              = 14347;
    int PTP_Image_Format_Undefined_0x380C = 14348;
    int PTP_Image_Format_TIFF             = 14349;
    int PTP_Image_Format_TIFF_IT          = 14350;
    int PTP_Image_Format_JP2              = 14351;
    int PTP_Image_Format_JPX              = 14352;

    /**
     * OK (0x2001) is declared before Undefined (0x2000). Together the codes cover 0x2000–0x2020
     * without gaps.
     */
    int PTP_Response_OK                                = 0x2001;
    int PTP_Response_Undefined                         = 0x2000;
    int PTP_Response_GeneralError                      = 0x2002;
    int PTP_Response_SessionNotOpen                    = 0x2003;
    int PTP_Response_InvalidTransactionID              = 0x2004;
    int PTP_Response_OperationNotSupported             = 0x2005;
    int PTP_Response_ParameterNotSupported             = 0x2006;
    int PTP_Response_IncompleteTransfer                = 0x2007;
    int PTP_Response_InvalidStorageId                  = 0x2008;
    int PTP_Response_InvalidObjectHandle               = 0x2009;
    int PTP_Response_DevicePropNotSupported            = 0x200A;
    int PTP_Response_InvalidObjectFormatCode           = 0x200B;
    int PTP_Response_StoreFull                         = 0x200C;
    int PTP_Response_ObjectWriteProtected              = 0x200D;
    int PTP_Response_StoreReadOnly                     = 0x200E;
    int PTP_Response_AccessDenied                      = 0x200F;
    int PTP_Response_NoThumbnailPresent                = 0x2010;
    int PTP_Response_SelfTestFailed                    = 0x2011;
    int PTP_Response_PartialDeletion                   = 0x2012;
    int PTP_Response_StoreNotAvailable                 = 0x2013;
    int PTP_Response_SpecificationByFormatUnsupported  = 0x2014;
    int PTP_Response_NoValidObjectInfo                 = 0x2015;
    int PTP_Response_InvalidCodeFormat                 = 0x2016;
    int PTP_Response_UnknownVendorCode                 = 0x2017;
    int PTP_Response_CaptureAlreadyTerminated          = 0x2018;
    int PTP_Response_DeviceBusy                        = 0x2019;
    int PTP_Response_InvalidParentObject               = 0x201A;
    int PTP_Response_InvalidDevicePropFormat           = 0x201B;
    int PTP_Response_InvalidDevicePropValue            = 0x201C;
    int PTP_Response_InvalidParameter                  = 0x201D;
    int PTP_Response_SessionAlreadyOpened              = 0x201E;
    int PTP_Response_TransactionCanceled               = 0x201F;
    int PTP_Response_SpecificationOfDestinationUnsupported = 0x2020;

    /**
     * The 0xFF00 block lies outside the 0x2000 and 0xA000 ranges used for camera responses, so
     * none of these codes equals a response value declared here. It is declared out of order, with
     * 0xFF06 after 0xFF09.
     */
    int PTP_ERROR_RESPONSE_TIMEOUT  = 0xFF00;
    int PTP_ERROR_MSG_LENGTH        = 0xFF01;
    int PTP_ERROR_INVALID_TYPE      = 0xFF02;
    int PTP_ERROR_READ_TOO_SHORT    = 0xFF03;
    int PTP_ERROR_RESPONSE          = 0xFF04;
    int PTP_ERROR_BUFFER_TOO_SMALL  = 0xFF05;
    int PTP_ERROR_FAILED_TO_SEND    = 0xFF07;
    int PTP_ERROR_FAILED_TO_RECEIVE = 0xFF08;
    int PTP_ERROR_WRITE_FAILED      = 0xFF09;
    int PTP_ERROR_STRING_PARSING    = 0xFF06;
    int PTP_ERROR_TRANSACTION_ID    = 0xFF0A;

    int PTP_ERROR_UNSUPPORTED_COMMAND   = 0xFF0B;
    int ERROR_CAMERA_NOT_SUPPORTED      = 0xFF0F;
    int ERROR_CAMERA_ONLY_COMPATIBLE    = 0xFF10;
    int PTP_ERROR_MUTEX_FAILURE         = 0xFF0C;
    int PTP_ERROR_PROP_NOT_CONFIRMED    = 0XFF0D;

    /**
     * Vendor response codes overlap between the prefix groups. 0xA001 reappears below as decimal
     * 40961, and 0xA006 as 40966, under different names. A code in this range therefore means
     * different things depending on which vendor group it is read against.
     */
    int CANON_Response_Battery_Low           = 0xA101;
    int CANON_Response_Lens_Cover            = 0xA006;
    int CANON_Response_Not_Ready             = 0xA102;
    int CANON_Response_Operation_Refused     = 0xA005;
    int CANON_Response_Unknown_Command       = 0xA001;
    int NIKON_Response_InvalidStatus         = 0xA004;
    int NIKON_Response_BulbReleaseBusy       = 0xA200;
    int NIKON_Response_MfDriveStepEnd        = 0xA00C;
    int NIKON_Response_MfDriveStepInsufficiency = 0xA00E;

    /**
     * Written in decimal: the events 49157–49166 are 0xC005–0xC00E, and the commands 36865–36918
     * are 0x9001–0x9036. The command named with 902C is 36908, matching that hex.
     */
    int CANON_Event_CameraModeChanged         = 49164;
    int CANON_Event_ObjectInfoChanged         = 49160;
    int CANON_Event_RequestObjectTransfer     = 49161;
    int CANON_Event_ShutterButtonPressed      = 49166;
    int CANON_Event_ExtendedErrorcode         = 49157;
    int CANON_Command_SetObjectArchive        = 36866;

    int CANON_Command_GetPartialObjectInfo          = 36865;
    int CANON_Command_KeepDeviceOn                  = 36867;
    int CANON_Command_LockDeviceUI                  = 36868;
    int CANON_Command_UnlockDeviceUI                = 36869;
    int CANON_Command_GetObjectHandleByName         = 36870;
    int CANON_Command_InitiateReleaseControl        = 36872;
    int CANON_Command_TerminateReleaseControl       = 36873;
    int CANON_Command_TerminatePlaybackMode         = 36874;
    int CANON_Command_ViewfinderOn                  = 36875;
    int CANON_Command_ViewfinderOff                 = 36876;
    int CANON_Command_DoAeAfAwb                     = 36877;
    int CANON_Command_GetCustomizeSpec              = 36878;
    int CANON_Command_GetCustomizeItemInfo          = 36879;
    int CANON_Command_GetCustomizeData              = 36880;
    int CANON_Command_SetCustomizeData              = 36881;
    int CANON_Command_GetCaptureStatus              = 36882;
    int CANON_Command_CheckEvent                    = 36883;
    int CANON_Command_FocusLock                     = 36884;
    int CANON_Command_FocusUnlock                   = 36885;
    int CANON_Command_GetLocalReleaseParam          = 36886;
    int CANON_Command_SetLocalReleaseParam          = 36887;
    int CANON_Command_AskAboutPcEvf                 = 36888;
    int CANON_Command_SendPartialObject             = 36889;
    int CANON_Command_InitiateCaptureInMemory       = 36890;
    int CANON_Command_GetPartialObjectEx            = 36891;
    int CANON_Command_SetObjectTime                 = 36892;
    int CANON_Command_GetViewfinderImage            = 36893;
    int CANON_Command_GetObjectAttributes           = 36894;
    int CANON_Command_GetChanges                    = 36896;
    int CANON_Command_GetObjectInfoEx               = 36897;
    int CANON_Command_InitiateDirectTransfer        = 36898;
    int CANON_Command_TerminateDirectTransfer       = 36899;
    int CANON_Command_SendObjectInfoByPath          = 36900;
    int CANON_Command_SendObjectByPath              = 36901;
    int CANON_Command_InitiateDirectTansferEx       = 36902;
    int CANON_Command_GetAncillaryObjectHandles     = 36903;
    int CANON_Command_GetTreeInfo                   = 36904;
    int CANON_Command_GetTreeSize                   = 36905;
    int CANON_Command_NotifyProgress                = 36906;
    int CANON_Command_NotifyCancelAccepted          = 36907;
    int CANON_Command_GetDirectory                  = 36909;
    int CANON_Command_SetPairingInfo                = 36912;
    int CANON_Command_GetPairingInfo                = 36913;
    int CANON_Command_DeletePairingInfo             = 36914;
    int CANON_Command_GetMACAddress                 = 36915;
    int CANON_Command_SetDisplayMonitor             = 36916;
    int CANON_Command_PairingComplete               = 36917;
    int CANON_Command_GetWirelessMaxChannel         = 36918;
    int CANON_Command_902C                          = 36908;
    int CANON_Command_ChangeUSBProtocol             = 36895;
    /**
     * Decimal 49409–49571 is 0xC101–0xC1A3. 49409 also names a different event in another vendor
     * group below.
     */
    int EOS_Event_RequestGetEvent                   = 49409;
    int EOS_Event_ObjectRemoved                     = 49538;
    int EOS_Event_RequestGetObjectInfoEx            = 49539;
    int EOS_Event_StorageStatusChanged              = 49540;
    int EOS_Event_StorageInfoChanged                = 49541;
    int EOS_Event_RequestObjectTransfer             = 49542;
    int EOS_Event_ObjectInfoChangedEx               = 49543;
    int EOS_Event_ObjectContentChanged              = 49544;
    int EOS_Event_DevPropChanged                    = 49545;
    int EOS_Event_DevPropValidValues                = 49546;
    int EOS_Event_Capture                           = 49547;
    int EOS_Event_WillSoonShutdown                  = 49549;
    int EOS_Event_RequestCancelTransfer             = 49551;
    int EOS_Event_RequestCancelTransferDT           = 49553;
    int EOS_Event_StoreAdded                        = 49554;
    int EOS_Event_StoreRemoved                      = 49555;
    int EOS_Event_BulbExposureTime                  = 49556;
    int EOS_Event_RecordingTime                     = 49557;
    int EOS_Event_AfResult                          = 49571;
    int EOS_Event_ObjectCreated                     = 49537;
    int EOS_Event_RequestObjectTransferDT           = 49552;
    int EOS_Event_RequestObjectTransferTS           = 49570;
    int EOS_Event_HalfPushReleaseButton             = 49550;
    int EOS_Event_ShutdownTimerUpdated              = 49550;
    /**
     * Decimal 37121–37375 is 0x9101–0x91FF. The hex-written 0x9115 near the end is 37141 and falls
     * in the same range.
     */
    int EOS_Command_KeepDeviceOn                    = 37149;
    int EOS_Command_TransferComplete                = 37143;
    int EOS_Command_CancelTransfer                  = 37144;
    int EOS_Command_ResetTransfer                   = 37145;
    int EOS_Command_PCHDDCapacity                   = 37146;
    int EOS_Command_SetUILock                       = 37147;
    int EOS_Command_ResetUILock                     = 37148;
    int EOS_Command_BulbStart                       = 37157;
    int EOS_Command_BulbEnd                         = 37158;
    int EOS_Command_GetObjectInfo                   = 37123;
    int EOS_Command_SetObjectTime                   = 37134;
    int EOS_Command_GetRemoteMode                   = 37139;
    int EOS_Command_CancelTransferDT                = 37153;
    int EOS_Command_GetEvent                        = 37142;
    int EOS_Command_GetDevicePropValue              = 37159;
    int EOS_Command_SetDevicePropValueEx            = 37136;
    int EOS_Command_GetDeviceInfoEx                 = 37128;
    int EOS_Command_DeleteObject                    = 37125;
    int EOS_Command_GetObject                       = 37124;
    int EOS_Command_GetThumbEx                      = 37130;
    int EOS_Command_GetPartialObject                = 37127;
    int EOS_Command_GetObjectInfoEx                 = 37129;
    int EOS_Command_FormatStore                     = 37126;
    int EOS_Command_SendPartialObject               = 37131;
    int EOS_Command_GetLiveViewPicture              = 37203;
    int EOS_Command_SetObjectAttributes             = 37132;
    int EOS_Command_GetStorageIDs                   = 37121;
    int EOS_Command_GetStorageInfo                  = 37122;
    int EOS_Command_SetWftProfile                   = 37154;
    int EOS_Command_GetWftProfile                   = 37155;
    int EOS_Command_InitiateViewfinder              = 37201;
    int EOS_Command_TerminateViewfinder             = 37202;
    int EOS_Command_FAPIMessageTX                   = 37374;
    int EOS_Command_FAPIMessageRX                   = 37375;
    int EOS_Command_AfCancel                        = 37216;
    int EOS_Command_Capture                         = 37135;
    int EOS_Command_ClickWB                         = 37207;
    int EOS_Command_DepthOfFieldPreview             = 37206;
    int EOS_Command_DoAf                            = 37204;
    int EOS_Command_DriveLens                       = 37205;
    int EOS_Command_GetObjectTime                   = 37133;
    int EOS_Command_RemoteReleaseOff                = 37161;
    int EOS_Command_RemoteReleaseOn                 = 37160;
    int EOS_Command_SetLiveAfFrame                  = 37210;
    int EOS_Command_SetNullPacketMode               = 37150;
    int EOS_Command_SetPCConnectMode                = 37140;
    int EOS_Command_SetProfileToWft                 = 37156;
    int EOS_Command_StartMovieRec                   = 37171;
    int EOS_Command_StopMovieRec                    = 37172;
    int EOS_Command_TransferCompleteDT              = 37152;
    int EOS_Command_UpdateFirmware                  = 37151;
    int EOS_Command_Zoom                            = 37208;
    int EOS_Command_ZoomPosition                    = 37209;

    /**
     * Decimal 37057–37388 is 0x90C1–0x920C, inside the 0x9000 extension range.
     */
    int NIKON_Command_GetLiveViewImage = 37379;
    int NIKON_Command_AfDrive                        = 37057;
    int NIKON_Command_ChangeAfArea                   = 37381;
    int NIKON_Command_ChangeCameraMode               = 37058;
    int NIKON_Command_EndMovieRecInCard              = 37387;
    int NIKON_Command_GetEvent                       = 37063;
    int NIKON_Command_GetStatus                      = 37064;
    int NIKON_Command_GetVendorPropCodes             = 37066;
    int NIKON_Command_InitiateAfAndCaptureRecInMedia = 37384;
    int NIKON_Command_InitiateCaptureRecInMedia      = 37383;
    int NIKON_Command_MfDrive                        = 37380;
    int NIKON_Command_StartLiveView                  = 37377;
    int NIKON_Command_StartMovieRecInCard            = 37386;
    int NIKON_Command_StopLiveView                   = 37378;
    int NIKON_Command_TerminateCapture               = 37388;

    /**
     * Standard property codes from 0x5001 to 0x501F, not all in numeric order: 0x500F is declared
     * after 0x500A. Several vendor-prefixed constants further down reuse these values in decimal;
     * for example, 20487 is 0x5007, the same value as PTP_Property_FNumber.
     */
    int PTP_Property_BatteryLevel = 0x5001;
    int PTP_Property_FunctionalMode = 0x5002;
    int PTP_Property_ImageSize = 0x5003;
    int PTP_Property_Compression = 0x5004;
    int PTP_Property_WhiteBalance = 0x5005;
    int PTP_Property_RgbGain = 0x5006;
    int PTP_Property_FNumber = 0x5007;
    int PTP_Property_FocalLength = 0x5008;
    int PTP_Property_FocusDistance = 0x5009;
    int PTP_Property_FocusMode = 0x500A;
    int PTP_Property_Iso = 0x500F;
    int PTP_Property_MeteringMode = 0x500B;
    int PTP_Property_FlashMode = 0x500C;
    int PTP_Property_FocusMeteringMode = 0x501C;
    int PTP_Property_ExposureProgramMode = 0x500E;
    int PTP_Property_ExposureTime = 0x500D;
    int PTP_Property_ExposureCompensation = 0x5010;
    int PTP_Property_StillCaptureMode = 0x5013;
    int PTP_Property_DateTime = 0x5011;
    int PTP_Property_PreCaptureDelay = 0x5012;
    int PTP_Property_Contrast = 0x5014;
    int PTP_Property_Sharpness = 0x5015;
    int PTP_Property_DigitalZoom = 0x5016;
    int PTP_Property_EffectMode = 0x5017;
    int PTP_Property_BurstNumber = 0x5018;
    int PTP_Property_BurstInterval = 0x5019;
    int PTP_Property_TimelapseNumber = 0x501A;
    int PTP_Property_TimelapseInterval = 0x501B;
    int PTP_Property_UploadUrl = 0x501D;
    int PTP_Property_Artist = 0x501E;
    int PTP_Property_Copyright = 0x501F;

    int NIKON_Property_ShutterSpeed = 0xD100;
    int NIKON_Property_ISOAuto = 0xD054;
    int NIKON_Property_ApplicationMode = 0xD1F0;

    /**
     * 0xD122 is 53538, between 53537 and 53539 in this group's decimal image-format properties
     * below.
     */
    int EOS_PropertyImageFormatSD = 0xD122;

    int NIKON_Property_ImageSharpening = 0xD02A;
    int NIKON_Property_ToneCompensation = 0xD02B;
    int NIKON_Property_HueAdjustment = 0xD02D;
    int NIKON_Property_ColorModel = 0xD02C;
    int NIKON_Property_Saturation = 0xD142;
    int NIKON_Property_LiveViewImageZoomRatio = 0xd1a3;

    int CAM_TYPE_OOB = 0xf0;

    int NIKON_Property_BracketingProgram = 0xD0C2;

    /**
     * 0x5010 is the standard exposure-compensation code. The other group's exposure-compensation
     * property, just below, is 0xD104 = 53508, right after that group's ISO property, 53507.
     */
    int NIKON_Property_ExposureBracketingStep = 0xD0C1;
    int NIKON_Property_ExposureCompensation = 0x5010;
    int EOS_Property_ExposureCompensation = 0xD104;

    /**
     * Auto is 0, so a non-zero value here means manual, not auto.
     */
    int PTP_MANUAL_FOCUS = 1;
    int PTP_AUTO_FOCUS = 0;

    /**
     * Same value as PTP_Property_BatteryLevel, 0x5001.
     */
    int NIKON_Property_BatteryPower = 0x5001;

    int EOS_Command_SetExtendedEventInfo = 0x9115;

    /**
     * 20493 is 0x500D, the same code as PTP_Property_ExposureTime.
     */
    int NIKON_Property_ExposureTime = 20493;

    /**
     * 0xa200, the same value as the hex response constant for a busy bulb release above.
     */
    int NIKON_Bulb_Release_Busy                = 0xa200;

    int NIKON_Property_BracketingFramesAndSteps = 0xd190;

    int NIKON_Not_LiveView = 0xA00B;

    /**
     * Decimal 40961–40994 is 0xA001–0xA022, and 43009–43010 is 0xA801–0xA802. 40964, 40972 and
     * 40974 equal the hex-written 0xA004, 0xA00C and 0xA00E response constants above.
     */
    int NIKON_CameraMode_Not_Adjust_Fnumber = 40970;
    int NIKON_Change_CameraMode_Failed      = 40963;
    int NIKON_Dust_Reference_Error          = 40967;
    int NIKON_Hardware_Error                = 40961;
    int NIKON_Invalid_ObjectPropCode        = 43009;
    int NIKON_Invalid_ObjectProp_Format     = 43010;
    int NIKON_Invalid_Status                = 40964;
    int NIKON_MfDrive_Step_End              = 40972;
    int NIKON_MfDrive_Step_Insufficiency    = 40974;
    int NIKON_Mirror_Up_Sequence            = 40969;
    int NIKON_Out_Of_Focus                  = 40962;
    int NIKON_Shutter_Speed_Bulb            = 40968;
    int NIKON_Store_Error                   = 40993;
    int NIKON_Store_Unformatted             = 40994;
    int NIKON_Wb_Preset_Error               = 40966;

    /**
     * 49409–49412 are 0xC101–0xC104. 49409 also names a different event in the other vendor group,
     * so event codes in this range mean different things per group.
     */
    int NIKON_Event_CaptureCompleteRecInSdram = 49410;
    int NIKON_Event_ObjectAddedInSdram        = 49409;
    int NIKON_Event_PreviewImageAdded         = 49412;

    /**
     * 0 to 2 are JPEG only, 3 is TIFF and 4 is RAW. 5 to 7 pair RAW with the JPEG quality at the
     * value minus 5: 7 − 5 = 2, the JPEG fine value.
     */
    int NIKON_IMAGE_FORMAT_JPEG_BASIC            = 0;
    int NIKON_IMAGE_FORMAT_JPEG_NORMAL           = 1;
    int NIKON_IMAGE_FORMAT_JPEG_FINE             = 2;
    int NIKON_IMAGE_FORMAT_TIFF                  = 3;
    int NIKON_IMAGE_FORMAT_RAW                   = 4;
    int NIKON_IMAGE_FORMAT_RAW_PLUS_JPEG_BASIC   = 5;
    int NIKON_IMAGE_FORMAT_RAW_PLUS_JPEG_NORMAL  = 6;
    int NIKON_IMAGE_FORMAT_RAW_PLUS_JPEG_FINE    = 7;

    /**
     * 54279 is 0xD407, the same value as the PerceivedDeviceType property declared below.
     */
    int NIKON_Last_Property = 54279;

    int NIKON_MODE_CAMERA = 0;
    int NIKON_MODE_HOST   = 1;

    int NIKON_RECORDING_MEDIA_CARD  = 0;
    int NIKON_RECORDING_MEDIA_SDRAM = 1;

    /**
     * Decimal property codes. Most lie in 0xD0xx–0xD1xx (53320 is 0xD048), while some reuse
     * standard 0x50xx codes: 20495 is 0x500F, the value of PTP_Property_Iso.
     */
    int NIKON_Property_A1AFCModePriority = 53320;
    int NIKON_Property_A2AFSModePriority = 53321;
    int NIKON_Property_A3GroupDynamicAF = 53322;
    int NIKON_Property_A4AFActivation = 53323;
    int NIKON_Property_A5FocusAreaIllumManualFocus = 53324;
    int NIKON_Property_A7VerticalAFON = 53328;
    /**
     * 53505 (0xD101) is also the first property code of the other vendor group further down, where
     * it names the aperture. Codes in the 0xD000 range are reused across groups, so a code alone
     * does not identify the property.
     */
    int NIKON_Property_ACPower = 53505;
    int NIKON_Property_AELAFLMode = 53343;
    int NIKON_Property_AELockMode = 53342;
    int NIKON_Property_AFAreaIllumination = 53606;
    int NIKON_Property_AFAssist = 53603;
    int NIKON_Property_AFLLock = 53508;
    int NIKON_Property_Aperture = 20487;
    int NIKON_Property_ApertureSetting = 53383;
    int NIKON_Property_AutoExposureLock = 53509;
    int NIKON_Property_AutoFocusArea = 53512;
    int NIKON_Property_AutoFocusLCDTopMode2 = 53511;
    int NIKON_Property_AutoFocusLock = 53510;
    int NIKON_Property_AutoFocusMode = 53601;
    int NIKON_Property_AvailableShots = 53745;
    int NIKON_Property_B2ISOStep = 53333;
    int NIKON_Property_BeepOff = 53600;
    int NIKON_Property_BracketOrder = 53370;
    int NIKON_Property_Bracketing = 53440;
    int NIKON_Property_BracketingSet = 53372;
    int NIKON_Property_BracketingType = 53368;
    int NIKON_Property_BurstNumber = 20504;
    int NIKON_Property_CSMMenu = 53632;
    int NIKON_Property_CSMMenuBankSelect = 53312;
    int NIKON_Property_CameraOrientation = 53518;
    int NIKON_Property_CenterButtonPlaybackMode = 53377;
    int NIKON_Property_CenterWeightArea = 53337;
    int NIKON_Property_ContinuousShootingCount = 53684;
    int NIKON_Property_ControlPanelFinderViewfinder = 53358;
    int NIKON_Property_D1ShootingSpeed = 53352;
    int NIKON_Property_D2MaximumShots = 53353;
    int NIKON_Property_D3ExpDelayMode = 53354;
    int NIKON_Property_D6ControlPanelFinderRearControl = 53357;
    int NIKON_Property_D7Illumination = 53359;
    int NIKON_Property_DateTime = 20497;
    int NIKON_Property_E1FlashSyncSpeed = 53364;
    int NIKON_Property_E3AAFlashMode = 53366;
    int NIKON_Property_E4ModelingFlash = 53367;
    int NIKON_Property_E6ManualModeBracketing = 53369;
    int NIKON_Property_E8AutoBracketSelection = 53371;
    int NIKON_Property_ExposureApertureLock = 53521;
    int NIKON_Property_ExposureCompEvStep = 53335;
    int NIKON_Property_ExposureCompensationSetting = 53336;
    int NIKON_Property_ExposureEvStep = 53334;
    int NIKON_Property_ExposureProgramMode = 20494;
    int NIKON_Property_F1CenterButtonShootingMode = 53376;
    int NIKON_Property_F2Multiselector = 53378;
    int NIKON_Property_F3PhotoInfoPlayback = 53379;
    int NIKON_Property_F4AssignFuncButton = 53380;
    int NIKON_Property_F5CustomizeCommDials = 53381;
    int NIKON_Property_F6ButtonsAndDials = 53385;
    int NIKON_Property_FileNumberSequence = 53356;
    int NIKON_Property_FlashCharged = 53697;
    int NIKON_Property_FlashCommanderMode = 53608;
    int NIKON_Property_FlashExposureCompensation = 53542;
    int NIKON_Property_FlashMode = 20492;
    int NIKON_Property_FlashModeCommanderPower = 53614;
    int NIKON_Property_FlashModeManualPower = 53613;
    int NIKON_Property_FlashOpen = 53696;
    int NIKON_Property_FlashShutterSpeed = 53365;
    int NIKON_Property_FlashSign = 53609;
    int NIKON_Property_FocalLength = 20488;
    int NIKON_Property_FocalLengthMax = 53476;
    int NIKON_Property_FocalLengthMin = 53475;
    int NIKON_Property_FocusAreaIllumContinuous = 53325;
    int NIKON_Property_FocusAreaIllumWhenSelected = 53326;
    int NIKON_Property_FocusAreaWrap = 53327;
    int NIKON_Property_FocusMeteringMode = 20508;
    int NIKON_Property_FocusMode = 20490;
    int NIKON_Property_GridDisplay = 53612;
    int NIKON_Property_ISOExtended = 53428;
    int NIKON_Property_ImageCommentAttach = 53393;
    int NIKON_Property_ImageCommentString = 53392;
    int NIKON_Property_ImageFormat = 20484;
    int NIKON_Property_ImageReview = 53605;
    int NIKON_Property_ImageRotation = 53394;
    int NIKON_Property_ImageSize = 20483;
    int NIKON_Property_IsoSpeed = 20495;
    int NIKON_Property_LensID = 53472;
    int NIKON_Property_LightMeter = 53514;
    int NIKON_Property_LiveViewFocus = 53345;
    int NIKON_Property_LiveViewFocusMode = 53664;
    int NIKON_Property_LiveViewSelector = 53670;
    int NIKON_Property_LiveViewStillCaptureMode = 53665;
    int NIKON_Property_LongExposureNoiseReduction = 53355;
    int NIKON_Property_LowLight = 53680;
    int NIKON_Property_MaxApAtMaxFocalLength = 53478;
    int NIKON_Property_MaxApAtMinFocalLength = 53477;
    int NIKON_Property_MenuBankNameA = 53313;
    int NIKON_Property_MenuBankNameB = 53314;
    int NIKON_Property_MenuBankNameC = 53315;
    int NIKON_Property_MenuBankNameD = 53316;
    int NIKON_Property_MenusAndPlayback = 53384;
    int NIKON_Property_MeterOff = 53346;
    int NIKON_Property_MeteringMode = 20491;
    int NIKON_Property_MonitorOff = 53348;
    int NIKON_Property_MovieAperture = 53673;
    int NIKON_Property_MovieISO = 53674;
    int NIKON_Property_MovieShutterSpeed = 53672;
    int NIKON_Property_NoCFCard = 53386;
    int NIKON_Property_NonCPULensDataFocalLength = 53294;
    int NIKON_Property_NonCPULensDataMaximumAperture = 53295;
    int NIKON_Property_OptimizeImage = 53568;
    int NIKON_Property_PADVPMode = 53604;
    int NIKON_Property_PerceivedDeviceType = 54279;
    int NIKON_Property_RawCompression = 53270;
    int NIKON_Property_RecordingMedia = 53515;
    int NIKON_Property_RemainingExposure = 53507;
    int NIKON_Property_RemoteTimeout = 53611;
    int NIKON_Property_ReverseCommandDial = 53382;
    int NIKON_Property_SceneMode = 53497;
    int NIKON_Property_SelfTimer = 53347;
    int NIKON_Property_SessionInitiatorVersionInfo = 54278;
    int NIKON_Property_ShootingBank = 53264;
    int NIKON_Property_ShootingBankNameA = 53265;
    int NIKON_Property_ShootingBankNameB = 53266;
    int NIKON_Property_ShootingBankNameC = 53267;
    int NIKON_Property_ShootingBankNameD = 53268;
    int NIKON_Property_StillCaptureMode = 20499;
    int NIKON_Property_WhiteBalance = 20485;
    int NIKON_Property_WhiteBalanceAutoBias = 53271;
    int NIKON_Property_WhiteBalanceBracketStep = 53444;
    int NIKON_Property_WhiteBalanceCloudyBias = 53276;
    int NIKON_Property_WhiteBalanceColorTemperature = 53278;
    int NIKON_Property_WhiteBalanceDaylightBias = 53274;
    int NIKON_Property_WhiteBalanceFlashBias = 53275;
    int NIKON_Property_WhiteBalanceFluorescentBias = 53273;
    int NIKON_Property_WhiteBalanceShadeBias = 53277;
    int NIKON_Property_WhiteBalanceTungstenBias = 53272;

    /**
     * 0xD101 and 0xD1DD, the same values as this group's aperture and lens-ID properties below.
     */
    int EOS_First_Property = 53505;
    int EOS_Last_Property  = 53725;

    int EOS_OBJECT_FORMAT_JPG = 1;
    int EOS_OBJECT_FORMAT_RAW = 6;

    /**
     * Decimal codes in the 0xD1xx range. The custom-function entries 53632–53650 are the
     * consecutive codes 0xD180–0xD192, but they are declared in text order, so the tenth follows
     * the first.
     */
    int EOS_Property_AEB = 53721;
    int EOS_Property_AdapterInfo = 53671;
    int EOS_Property_Aperture = 53505;
    int EOS_Property_Artist = 53712;
    int EOS_Property_AutoExposureMode = 53509;
    int EOS_Property_AvailableShots = 53531;
    int EOS_Property_BatteryInfo = 53670;
    int EOS_Property_BatteryPower = 53521;
    int EOS_Property_BatterySelect = 53522;
    int EOS_Property_BracketMode = 53533;
    int EOS_Property_BracketValue = 53714;
    int EOS_Property_Brightness = 53717;
    int EOS_Property_CameraDescription = 54274;
    int EOS_Property_CameraTime = 53523;
    int EOS_Property_CaptureDestination = 53532;
    int EOS_Property_CardExtension = 53674;
    int EOS_Property_ColorSpace = 53519;
    int EOS_Property_ColorTemperature = 53514;
    int EOS_Property_CompressionL = 53555;
    int EOS_Property_CompressionM1 = 53553;
    int EOS_Property_CompressionM2 = 53554;
    int EOS_Property_CompressionS = 53552;
    int EOS_Property_Copyright = 53713;
    int EOS_Property_CurrentFolder = 53535;
    int EOS_Property_CurrentStorage = 53534;
    int EOS_Property_CustomFunc1 = 53632;
    int EOS_Property_CustomFunc10 = 53641;
    int EOS_Property_CustomFunc11 = 53642;
    int EOS_Property_CustomFunc12 = 53643;
    int EOS_Property_CustomFunc13 = 53644;
    int EOS_Property_CustomFunc14 = 53645;
    int EOS_Property_CustomFunc15 = 53646;
    int EOS_Property_CustomFunc16 = 53647;
    int EOS_Property_CustomFunc17 = 53648;
    int EOS_Property_CustomFunc18 = 53649;
    int EOS_Property_CustomFunc19 = 53650;
    int EOS_Property_CustomFunc2 = 53633;
    int EOS_Property_CustomFunc3 = 53634;
    int EOS_Property_CustomFunc4 = 53635;
    int EOS_Property_CustomFunc5 = 53636;
    int EOS_Property_CustomFunc6 = 53637;
    int EOS_Property_CustomFunc7 = 53638;
    int EOS_Property_CustomFunc8 = 53639;
    int EOS_Property_CustomFunc9 = 53640;
    int EOS_Property_CustomFuncEx = 53664;
    int EOS_Property_DepthOfField = 53716;
    int EOS_Property_DepthOfFieldPreview = 53682;
    int EOS_Property_DpofVersion = 53530;
    int EOS_Property_DriveMode = 53510;
    int EOS_Property_EFComp = 53719;
    int EOS_Property_EVFClickWBCoeffs = 53685;
    int EOS_Property_EVFColorTemp = 53686;
    int EOS_Property_EVFMode = 53681;
    int EOS_Property_EVFOutputDevice = 53680;
    int EOS_Property_EVFRecordStatus = 53688;
    int EOS_Property_EVFSharpness = 53683;
    int EOS_Property_EVFWBMode = 53684;
    int EOS_Property_ExposureSimMode = 53687;
    int EOS_Property_FlavorLUTParams = 53631;
    int EOS_Property_FocusInfoEx = 53715;
    int EOS_Property_FocusLocked = 53696;
    int EOS_Property_FocusMode = 53512;
    int EOS_Property_HDDirectoryStructure = 53669;
    int EOS_Property_ImageFormat = 53536;
    int EOS_Property_ImageFormatCF = 53537;
    int EOS_Property_ImageFormatExtHD = 53539;
    int EOS_Property_IsoSpeed = 53507;
    int EOS_Property_LensAdjustParams = 53718;
    int EOS_Property_LensID = 53725;
    int EOS_Property_LensName = 53720;
    int EOS_Property_LensStatus = 53672;
    int EOS_Property_LvAfSystem = 53690;
    int EOS_Property_LvViewTypeSelect = 53692;
    int EOS_Property_MWhiteBalance = 53573;
    int EOS_Property_MeteringMode = 53511;
    int EOS_Property_ModelId = 53526;
    int EOS_Property_MovSize = 53691;
    int EOS_Property_MovieServoOn = 53625;
    int EOS_Property_MyMenu = 53665;
    int EOS_Property_MyMenuList = 53666;
    int EOS_Property_Owner = 53525;
    int EOS_Property_PCWhiteBalance1 = 53568;
    int EOS_Property_PCWhiteBalance2 = 53569;
    int EOS_Property_PCWhiteBalance3 = 53570;
    int EOS_Property_PCWhiteBalance4 = 53571;
    int EOS_Property_PCWhiteBalance5 = 53572;
    int EOS_Property_PhotoStudioMode = 53678;
    int EOS_Property_PictureStyle = 53520;
    int EOS_Property_PictureStyleBlackWhite = 53589;
    int EOS_Property_PictureStyleFaithful = 53588;
    int EOS_Property_PictureStyleLandscape = 53586;
    int EOS_Property_PictureStyleNeutral = 53587;
    int EOS_Property_PictureStyleParam1 = 53616;
    int EOS_Property_PictureStyleParam2 = 53617;
    int EOS_Property_PictureStyleParam3 = 53618;
    int EOS_Property_PictureStylePortrait = 53585;
    int EOS_Property_PictureStyleStandard = 53584;
    int EOS_Property_PictureStyleUserSet1 = 53600;
    int EOS_Property_PictureStyleUserSet2 = 53601;
    int EOS_Property_PictureStyleUserSet3 = 53602;
    int EOS_Property_PtpExtensionVersion = 53529;
    int EOS_Property_QuickReviewTime = 53673;
    int EOS_Property_SerialNumber = 53679;
    int EOS_Property_ShutterCounter = 53676;
    int EOS_Property_ShutterSpeed = 53506;
    int EOS_Property_SpecialOption = 53677;
    int EOS_Property_StroboFiring = 53724;
    int EOS_Property_StroboSetting = 53722;
    int EOS_Property_StroboWirelessSetting = 53723;
    int EOS_Property_TempStatus = 53675;
    int EOS_Property_WftInputTransmission = 53668;
    int EOS_Property_WftStatus = 53667;
    int EOS_Property_WhiteBalance = 53513;
    int EOS_Property_WhiteBalanceAdjustA = 53515;
    int EOS_Property_WhiteBalanceAdjustB = 53516;
    int EOS_Property_WhiteBalanceXA = 53517;
    int EOS_Property_WhiteBalanceXB = 53518;
}
