/*
 * Collects device identifiers: IMEI or telephony device ID, the MAC address of eth1 or wlan0,
 * Android ID, build brand and model, and an OAID supplier delivered asynchronously. From them it
 * produces either an MD5 hash or a filled DeviceInfo string. getDeviceIdHash joins the phone ID
 * and the colon-free MAC, uses a random UUID when both are empty, and hashes the result through
 * hashString and toHex. getDeviceInfoJson refills one shared static DeviceInfo on each call and
 * reads the OAID only after oaidSupplier has been set, which initOaid's callback does. Telephony
 * reads run only when READ_PHONE_STATE has been granted.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.PermissionChecker;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

import t.device.api.DeviceInfo;

/**
 * 设备信息
 */
public class DeviceIdentifier {
    /**
     * Null until the SDK callback delivers a non-null supplier. The field is public and static, so
     * every caller shares it.
     */
    public static IdSupplier oaidSupplier;
    /**
     * One instance is reused by every getDeviceInfoJson call, so a field that is not reassigned
     * keeps its old value; oaid stays as it was when no supplier is set.
     */
    private static DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * 获取设备ID的哈希值，用于设备唯一标识。
     * 首先尝试从电话和设备的MAC地址获取设备ID，如果这两者都无法获取，则生成一个UUID作为设备ID。
     *
     * @param activity Android Activity上下文，用于获取电话和网络信息。
     * @return 设备ID的MD5哈希值。
     */
    public static String getDeviceIdHash(Activity activity) {
        // 初始化一个StringBuffer用于存储设备标识信息
        StringBuffer stringBuffer = new StringBuffer();

        // 尝试获取电话的唯一标识符
        try {
            // Besides the literal "null" for a missing permission, getDeviceId can return a real
            // null when no ID is available; both are skipped.
            String imei = getPhoneDeviceId(activity);
            // 无权限时返回的"null"不是设备标识
            if (imei != null && !imei.equals("null")) {
                stringBuffer.append(imei);
            }
        } catch (Exception e) {
            // 处理异常，打印堆栈跟踪信息
            e.printStackTrace();
        }

        // 尝试获取设备的MAC地址
        try {
            // No matching interface gives "", which appends nothing, and any exception only drops
            // the MAC part.
            String macAddress = getMacAddress(activity);
            // For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
            macAddress = macAddress.replace(":", "");
            stringBuffer.append(macAddress);
        } catch (Exception e) {
            // 处理异常，打印堆栈跟踪信息
            e.printStackTrace();
        }

        // 如果StringBuffer中没有内容，则生成一个UUID作为设备ID
        if (stringBuffer.length() <= 0) {
            // Because this UUID is random, the hash differs on every call when neither phone ID
            // nor MAC is available. The dash-free UUID is 32 hex characters.
            stringBuffer.append(UUID.randomUUID().toString().replace("-", ""));
        }

        // 计算设备ID的MD5哈希值
        String md5 = hashString(stringBuffer.toString(), false);

        // 缓冲区非空时保存设备ID
        if (stringBuffer.length() > 0) {
            saveDeviceId(md5, activity);
        }

        // 返回设备ID的MD5哈希值
        return md5;
    }

    /**
     * 获取设备信息字符串
     *
     * @param context 上下文对象
     * @return 设备信息的字符串表示
     */
    public static String getDeviceInfoJson(Context context) {
        // Returns "" without permission or when Q restrictions apply, and may return null from
        // getDeviceId.
        deviceInfo.imei = readImei(context);
        deviceInfo.anid = getAndroidId(context);
        // Uses the Android ID whenever the IMEI is null or empty. For example, imei "" gives
        // deviceId = anid.
        deviceInfo.deviceId = StringUtils.isBlank(deviceInfo.imei) ? deviceInfo.anid : deviceInfo.imei;
        deviceInfo.brand = Build.BRAND;
        deviceInfo.model = Build.MODEL;
        if (oaidSupplier != null) {
            // Without a supplier, oaid keeps whatever value the shared DeviceInfo already held.
            deviceInfo.oaid = oaidSupplier.getOAID();
        }
        Log.d("GetDeviceId", "GetDeviceId GetDeviceInfo: " + deviceInfo.toString());
        // The result is DeviceInfo's own toString output; no JSON library is called here.
        return deviceInfo.toString();
    }

    /**
     * 将字符串使用MD5算法进行散列
     *
     * @param message     待散列的字符串
     * @param isUpperCase 是否需要返回大写的散列结果
     * @return 散列后的字符串
     */
    public static String hashString(String message, boolean isUpperCase) {
        // Stays "" if digesting fails. getBytes uses the platform default charset, which is UTF-8
        // on Android.
        String s = "";
        try {
            // 获取MD5加密算法的实例
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 将消息字符串转换为字节数组
            byte[] digest = md.digest(message.getBytes());
            // 将字节数组转换为十六进制字符串
            s = toHex(digest, isUpperCase);
        } catch (Exception e) {
            // 打印异常信息
            e.printStackTrace();
        }
        // A null message throws NullPointerException inside the try, which is caught, so the
        // result is "".
        return s;
    }

    /**
     * 将字节数组转换为十六进制字符串
     *
     * @param b           要转换的字节数组
     * @param isUpperCase 是否将结果转换为大写
     * @return 转换后的十六进制字符串
     */
    public static String toHex(byte[] b, boolean isUpperCase) {
        // 创建一个 StringBuffer 对象用于构建结果字符串
        StringBuffer buffer = new StringBuffer();
        // 遍历字节数组
        for (int i = 0; i < b.length; ++i) {
            // 获取字节的值
            int n = b[i];
            // 如果值为负数，则将其加上 256，使其变为正数
            if (n < 0) {
                // Maps the signed byte to 0..255; for example, -1 becomes 255, printed as "ff".
                n += 256;
            }

            // 如果十六进制值小于 16，则在字符串中添加一个 0，以保证其为两位数
            if (n < 16) {
                // Pads single digits, for example 10 to "0a", so a 16-byte MD5 digest always
                // yields 32 characters.
                buffer.append("0");
            }
            // 将十六进制值转换为字符串并添加到 StringBuffer 中
            buffer.append(Integer.toHexString(n));
        }
        // 将结果 StringBuffer 转换为字符串
        String s = buffer.toString();
        // 根据 isUpperCase 参数，将结果字符串转换为大写或小写
        return isUpperCase ? s.toUpperCase() : s.toLowerCase();
    }

    /**
     * 存储OAID供应者信息
     *
     * @param timeStart 起始时间，用于记录操作开始的时间点
     * @param isSupported 回调传入的支持标志
     * @param supplier OAID的供应者，接口定义了如何获取设备的OAID
     */
    private static void storeOaid(float timeStart, boolean isSupported, IdSupplier supplier) {
        // 检查供应者是否为空，若为空则不进行后续操作
        if (supplier == null) {
            // A null supplier leaves any previously stored supplier in place.
            return;
        }
        // 将供应者赋值给静态变量oaidSupplier，以便后续使用
        oaidSupplier = supplier;
    }

    /**
     * 保存设备ID（当前为空实现）
     *
     * @param id 设备的唯一标识符，用于在本地系统中标识设备
     * @param activity 当前Activity
     */
    public static void saveDeviceId(String id, Activity activity) {
    }

    /**
     * 获取设备的唯一标识符。
     *
     * 该方法尝试访问设备的电话信息以获取设备ID。如果相关权限未被允许，则返回"null"。
     *
     * @param activity 上下文环境，用于获取系统服务和权限检查。
     * @return 设备的唯一标识符，如果没有权限则为"null"。
     */
    public static String getPhoneDeviceId(Activity activity) {
        // 获取TelephonyManager实例以访问电话服务
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // 检查是否有权限读取电话状态信息
        int permissionStatus = PermissionChecker.checkSelfPermission(activity,
                android.Manifest.permission.READ_PHONE_STATE);
        // The check must come first because getDeviceId throws SecurityException without
        // READ_PHONE_STATE.
        if (permissionStatus != PermissionChecker.PERMISSION_GRANTED) {
            // 如果没有权限，则返回"null"
            return "null";
        }

        // 获取设备ID
        return tm.getDeviceId();
    }

    /**
     * 初始化OAID（设备的唯一标识符）。
     * 通过MdidSdkHelper SDK来获取设备的OAID，并在日志中记录此操作。
     *
     * @param context 上下文对象，用于访问应用程序级别的资源和类。
     */
    public static void initOaid(Context context) {
        // 记录开始时间，精确到纳秒
        float startTime = System.nanoTime();
        // 日志记录，表示正在初始化MdidSdkHelper
        Log.d("GetDeviceId", "GetDeviceId Init MdidSdkHelper");
        // 调用MdidSdkHelper的InitSdk方法来获取OAID
        // 传递的参数包括应用上下文、布尔参数true、以及一个回调方法，用于处理OAID获取后的结果
        MdidSdkHelper.InitSdk(context.getApplicationContext(), true, (isSupported, supplier) -> {
            // 调用storeOaid方法来存储获取到的OAID提供者（如果有的话）
            // 同时传递开始时间、支持标志以及OAID提供者
            storeOaid(startTime, isSupported, supplier);
        });
    }

    /**
     * 读取设备的IMEI号。
     *
     * @param context 上下文环境，用于获取系统服务。
     * @return 返回设备的IMEI号，无权限或系统版本受限时返回空字符串。
     */
    private static String readImei(Context context) {
        // 获取TelephonyManager实例，用于访问电话功能
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 检查是否有读取电话状态的权限
        int permissionStatus = PermissionChecker.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
        // Same permission gate as getPhoneDeviceId, but it signals the missing permission with an
        // empty string instead of "null".
        if (permissionStatus != PermissionChecker.PERMISSION_GRANTED) {
            // 如果没有权限，返回空字符串
            return "";
        }

        // Stays "" on Q or later devices when the app also targets Q or later, because the block
        // below is skipped.
        String imei = "";
        // 对于API级别29及以上版本有访问限制，因此需要检查应用的目标SDK版本
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // getImei exists only from API 26 (O).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 对于API级别26及以上版本，使用getImei方法获取IMEI号
                imei = tm.getImei();
            } else {
                // 对于较低版本，先置空，随后使用getDeviceId获取
                imei = null;
            }

            // 如果获取到的IMEI号为空，则使用getDeviceId获取
            if (StringUtils.isBlank(imei)) {
                // Covers pre-O devices and an empty getImei result; getDeviceId may itself return
                // null, which is then returned.
                imei = tm.getDeviceId();
            }
        }
        return imei;
    }

    /**
     * 获取设备MAC地址
     *
     * @param activity Android Activity对象，用于获取Android上下文环境
     * @return 格式化后的MAC地址字符串，如果遇到异常则返回空字符串
     */
    public static String getMacAddress(Activity activity) {
        // 初始化一个StringBuffer来存储MAC地址
        StringBuffer stringBuffer = new StringBuffer();
        // Only SocketException is caught; the early "" returns happen inside the try.
        try {
            // 尝试获取eth1接口的MAC地址，如果失败则尝试获取wlan0接口的MAC地址
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            // eth1 is tried first, so it wins over wlan0 when both exist.
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                // "" means no MAC, and getDeviceIdHash then appends nothing.
                return "";
            }

            // 获取硬件地址（MAC地址）的字节数组
            byte[] hardwareAddress = networkInterface.getHardwareAddress();
            if (hardwareAddress == null) {
                // An interface can exist without a readable hardware address.
                return "";
            }
            // 遍历字节数组，将每个字节转换为十六进制字符串，并以冒号分隔
            for (byte b : hardwareAddress) {
                // %02X prints a negative byte as unsigned, so the bytes {0x0A, -1} give "0A:FF:"
                // before the trailing colon is removed.
                stringBuffer.append(String.format("%02X:", b));
            }
            // 如果StringBuffer不为空，则删除最后一个冒号
            if (stringBuffer.length() > 0) {
                // Removes only the final separator, leaving for example "0A:FF".
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
        } catch (SocketException e) {
            // 打印异常堆栈信息
            e.printStackTrace();
        }
        // 返回格式化后的MAC地址字符串
        return stringBuffer.toString();
    }

    /**
     * 获取设备的Android ID。
     *
     * @param context 上下文环境。
     * @return 返回设备的Android ID字符串。
     */
    public static String getAndroidId(Context context) {
        // 通过Settings.Secure类的静态方法获取Android ID
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
