package quatetix.saas.mobileshield.sdk.business.utils;

import com.crypto.cipher.util.TextCipher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StorageUtils
{
    public static int bytesToInt(byte[] src)
    {
        int value;
        value  = (src[0] & 0xFF);
        value |= ((src[1] << 8) & 0xFF00);
        value |= ((src[2] << 16) & 0xFF0000);
        value |= ((src[3] << 24) & 0xFF000000);

        return value;
    }

    //file 存储

    private static String getExternalStoragePath() {

        File appDir = null;
		// 优先保存到SD卡中

        appDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            appDir = Environment.getExternalStorageDirectory();
        }

        if (appDir != null)
            return appDir.getAbsolutePath();
        return null;
    }

    static String encrypt(String str, String key)
    {
        TextCipher aes = new TextCipher();
        aes.setKey(key); //加密key
        aes.setHexMode(false);

        String cstr= aes.encrypt(str);
        return cstr;
    }

    static HashMap<String, String> loadPubKeyMap(Context context, String memberId, String amount, int countUse) {
        return (HashMap<String, String>)loadObject(context, memberId, "PUBKEY",amount, countUse);
    }

    public static List<String> listSubDirs(Context context) {
        String memberId = getExternalStoragePath();
        if (memberId == null)
            return null;
        List<String> memberIdList = new ArrayList<>();
		String dir = memberId + File.separator +"Android"+ File.separator+"Data"+File.separator+"Data" +File.separator +getPackageName(context);

        if (!new File(dir).isDirectory())
            return memberIdList;
        for (File f : (new File(dir)).listFiles()){
            if (f.isDirectory())
                memberIdList.add(f.getName());
        }
        return memberIdList;
    }

    public static void writeBytesToFile(byte[] data, String filePathName) throws Exception {
        File inDir = new File(filePathName);
        if (!inDir.exists())
            if (!(inDir.createNewFile()))
                throw new Exception("create file failed");
        try (FileOutputStream output = new FileOutputStream(inDir)) {
            output.write(data);
        }
    }

    //file 存储
    private static synchronized boolean saveObject(Context context,String ip, Object saved, String name, String amount, int countUse) 
	{
        ObjectOutputStream os = null;
        FileOutputStream out = null;

        String memberId = getExternalStoragePath();

        if (memberId == null)
            return false;
		memberId = memberId + File.separator+"Android"+ File.separator+"Data"+File.separator+"Data" +File.separator +getPackageName(context);


        String dir = memberId + File.separator + ip + File.separator + amount + countUse;

        File appDir = new File(dir);
        if (!(appDir.exists() || appDir.mkdirs()))
            return false;
        File myFile = new File(dir + File.separator + name +".Data");

        try 
		{
            if (!myFile.exists())
			{
                boolean created;
                try
                {
                    created = myFile.createNewFile();
                }
                catch (Exception e)
                {
                    return false;
                }
                if (!created)
                    return false;
            }
            out = new FileOutputStream(myFile);
            os = new ObjectOutputStream(out);
            os.writeObject(saved);
            os.flush();
        } 
		catch (IOException e2) 
		{
            return false;
        } 
		finally 
		{
            if (os != null) 
			{
                try 
				{
                    os.close();
                } 
				catch (IOException e2)
				{
                }
            }
            if (out != null) 
			{
                try 
				{
                    out.close();
                }
				catch (IOException e) 
				{
                }
            }
        }
        return true;
    }

    static boolean savePubKey(Context context, String memberId, String pubKey, String amount, int countUse) {

        HashMap<String, String>pubKeyMap = new HashMap<String, String>();
        pubKeyMap.put("PUBKEY", pubKey);

        return saveObject(context, memberId, pubKeyMap, "PUBKEY", amount, countUse);

    }

    static boolean isNullOrEmpty(String s)
    {
        return s == null || s.isEmpty();
    }

    public static byte[] emptyBytes(int in) {
        return new byte[] {};
    }

    static byte[] padBytes(byte[] data, int bitLen) {
        byte[] input = data;
        int byteLen = (bitLen + 7) / 8;
        byte[] encodedMsg = new byte[byteLen];
        encodedMsg[0] = (byte) 0x00;
        encodedMsg[1] = (byte) 0x01;
        for (int i = 2; i < byteLen - input.length - 1; i++)
            encodedMsg[i] = (byte) 0xFF;

        encodedMsg[byteLen - input.length - 1] = 0;
        System.arraycopy(input, 0, encodedMsg, byteLen - input.length,
                input.length);

        return encodedMsg;
    }

	public static String getPackageName(Context context)
	{
		if(context != null && context.getPackageName() != null)
		{

			PackageInfo packageInfo;

			packageInfo = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			} catch (PackageManager.NameNotFoundException e) {

			}
			return packageInfo != null ? packageInfo.packageName :
					"NoPackageName";
		}
		else{

			return "NoPackageName";
		}

	}

    static String decrypt(String str, String key)
    {
        TextCipher aes = new TextCipher();
        aes.setKey(key); //解密key
        aes.setHexMode(false);

        String n= aes.decrypt(str);
        return n;
    }

    static HashMap<String, String> loadDenrandomMap(Context context,
                                                    String id, String amount, int countUse) {

        return (HashMap<String, String>)loadObject(context, id, "Denrandom",amount, countUse);
    }

    static boolean saveDenrandom(Context context, String id,
                                              String denrandom, String amount, int countUse) {
        HashMap<String, String>denrandomMap = new HashMap<String, String>();
        denrandomMap.put("Denrandom", denrandom);

        return saveObject(context, id, denrandomMap, "Denrandom", amount, countUse);

    }


    public static byte[] base64Decode(String str)
    {
        byte[] decoded = null;
        try
        {
            decoded = Base64.decode(str, Base64.NO_WRAP);
        }
        catch (Exception ignored)
        {
        }

        return decoded;
    }

    static byte[] unpadBytes(byte[] unpad) {
        int i = 0;
        byte[] data = null;
        if (unpad[0] == 0x00 && (unpad[1] == 0x01 || unpad[1] == 0x02))
		{
            for (i = 2; i < unpad.length && unpad[i] != 0; i++)
                ;

            if (i == unpad.length)
                data = null;
            else {
                data = new byte[unpad.length - i - 1];
                System.arraycopy(unpad, i + 1, data, 0, data.length);
            }
        }
        return data;
    }

    //file 读取
    private static synchronized Object loadObject(Context context, String ip, String name, String amount, int countUse)
	{

        Object retrn = null;
        ObjectInputStream is = null;
        FileInputStream in = null;
        String memberId = getExternalStoragePath();

        if (memberId == null)
            return null;
        	
		memberId = memberId + File.separator+"Android"+File.separator+"Data"+File.separator+"Data"+File.separator+getPackageName(context);

        String dir = memberId+File.separator+ip+File.separator+amount+countUse;
        File myFile = new File(dir+File.separator+ name +".Data");
        if (myFile.exists()) {
            try {
                in = new FileInputStream(myFile);
                is = new ObjectInputStream(in) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String className = desc.getName();
                        if (!HashMap.class.getName().equals(className) && !String.class.getName().equals(className))
                            throw new InvalidClassException(className, "unexpected class in stored data");
                        return super.resolveClass(desc);
                    }
                };
                retrn = is.readObject();

                in.close();
                is.close();
            } catch (IOException e) {

            } catch (ClassNotFoundException e){

            }
        }
        return retrn;
    }

    static String base64Encode(byte[] data)
    {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static boolean hasKeyFiles(Context context, String ip, String amount, int countUse) {
        boolean result = false;
        String memberId = getExternalStoragePath();
        if (memberId != null) {


            memberId = memberId
                    + File.separator
                    + "Android"
                    + File.separator
                    + "Data"
                    + File.separator
                    + "Data"
                    + File.separator

                    + getPackageName(context);

            String dir = memberId + File.separator + ip
                    + File.separator + amount + countUse;
            File file = new File(dir + File.separator + "Denrandom"+".Data");
            File fileID = new File(dir + File.separator + "PUBKEY"+".Data");
            if (file.exists() && fileID.exists()) {
                result = true;
            }
        }
        return result;
    }
};
