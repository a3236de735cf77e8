/*
 * Static helpers that convert between bytes and hexadecimal text, pack and unpack 16-bit integers
 * in either byte order, decode BCD nibbles, encode or decode gb2312 text, and move floats to and
 * from little-endian bytes. None of them keep state, and the hex parsers all rely on charToByte to
 * map one uppercase hex digit to its value.
 */
package com.lanravex.util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataConversionUtil {
	/**
	 * 将字节数组转换为16进制字符串
	 * @param bytes 要转换的字节数组
	 * @return 
	 */
	public static String bytesToHexString(byte[] bytes){
		// Each byte becomes two uppercase digits followed by a space, including after the last
		// one, so {0x0A, 0xFF} gives "0A FF " and an empty array gives "".
		String result = ""; 
		for (int i=0; i < bytes.length; i++){
			String hexString = Integer.toHexString(bytes[i] & 0xFF);
			if (hexString.length() == 1){
				hexString = '0' + hexString;
			}
			result = result + hexString.toUpperCase() + " ";
		}
		return result;
	}

	/**
	 * 将字节数组转换为16进制字符串
	 * @param bytes 要转换的字节数组
	 * @param len 要转换的数据长度
	 * @return 
	 */
	public static String bytesToHexString(byte[] bytes, int len){
		String result = ""; 
		// Only the first len bytes are read, so len must not exceed bytes.length or the indexing
		// fails.
		for (int i=0; i < len; i++){
			String hexString = Integer.toHexString(bytes[i] & 0xFF);
			if (hexString.length() == 1){
				hexString = '0' + hexString;
			}
			result = result + hexString.toUpperCase() + " ";
		}
		return result;
	}
	
	
	
	public static String byte2HexString(byte a) {
		// Masking with 0xFF treats the byte as unsigned, so -1 becomes "ff" rather than
		// "ffffffff", and the padding keeps two digits, so 5 becomes "05".
		String hexString = Integer.toHexString(a & 0xFF);
		if (hexString.length() == 1) {
			hexString = '0' + hexString;
		}
		return hexString.toUpperCase();
	}

	public static String byte2HexString(byte a, boolean isUpperCase) {
		String hexString = Integer.toHexString(a & 0xFF);
		if (hexString.length() == 1) {
			hexString = '0' + hexString;
		}
		if (isUpperCase)
			hexString = hexString.toUpperCase();
		return hexString;
	}
	
	public static String bytes2HexString(byte[] bytes){
		String result = ""; 
		for (int i=0; i < bytes.length; i++){
			String hexString = Integer.toHexString(bytes[i] & 0xFF);
			if (hexString.length() == 1){
				hexString = '0' + hexString;
			}
			// Same digits as bytesToHexString but with no separator, so {0x0A, 0xFF} gives "0AFF".
			result = result + hexString.toUpperCase();
		}
		return result;
	}

	public static byte[] hexStringToBytes(String hexString) {
		// Upper-casing lets charToByte match lowercase input, and pairs are read left to right, so
		// "1a2B" yields {0x1A, 0x2B}; a trailing odd character is dropped by the halved length.
		hexString = hexString.toUpperCase();
		int len = hexString.length() / 2;
		char[] tempChar = hexString.toCharArray();
		byte[] b = new byte[len];
		int i = 0;
		for (int j = 0; j < len; j++) {
			// A character outside 0-9 and A-F maps to -1, and OR-ing with -1 sets every bit, so
			// that byte becomes 0xFF.
			b[j] = (byte) (charToByte(tempChar[i]) << 4 | charToByte(tempChar[i + 1]));
			i += 2;
		}
		return b;
	}
	
	public static byte hexString2Byte(String hexString){
		hexString = hexString.toUpperCase();
		// A single digit is left-padded so "A" reads as 0x0A; only the first two characters are
		// used.
		if(hexString.length()==1)
			hexString="0"+hexString;
		char[] tempChar = hexString.toCharArray();
		return (byte) (charToByte(tempChar[0]) << 4 | charToByte(tempChar[1]));
	}
	
	public static byte toHexStr2Byte(String decIntStr){
		return toHexStr2Byte(Integer.parseInt(decIntStr));
	}
	
	public static byte toHexStr2Byte(int decInt){
		// Works on the value's hex text: 10 becomes "0A" and gives 0x0A, while 256 becomes "100",
		// only "10" is read, and the result is 0x10.
		String str=Integer.toHexString(decInt).toUpperCase();
		if(str.length()==1)
			str="0"+str;
		char[] tempChar = str.toCharArray();
		return (byte) (charToByte(tempChar[0]) << 4 | charToByte(tempChar[1]));
	}

	public static byte charToByte(char c) {
		// Returns the digit's position in the uppercase table, 0 to 15, or -1 when the character
		// is not in it.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	
	public static String replaceBlank(String str) {  
        String dest = "";  
        if (str != null) {  
            // The \s* branch also matches empty runs, and replaceAll removes every whitespace
            // character; null input gives an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
            Matcher m = p.matcher(str);  
            dest = m.replaceAll("");  
        }  
        return dest;  
    } 

	public static int byte2Int(byte high, byte low) {
		// Combines a big-endian pair into an unsigned 16-bit value, so high 0x01 and low 0x02 give
		// 258; the masks stop sign extension.
		return ((high & 0xff) << 8) | (low & 0xff);
	}
	
	//每2个字节做为1个整型  低位在前高位在后
		public static int byteToInt(byte low, byte high) {
			// Gives the same value as byte2Int with the arguments in low-first order.
			return (low & 0xff)  | (high & 0xff) << 8;
		}
		
	public static byte byte2Byte(byte high, byte low) {
		return (byte) ((high<<8&0xff00) | (low & 0xff));
	}
	
	//int to 2 bytes, hi in front, lo in back
	public static byte[] int2Byte(int value) {
        byte[] src = new byte[2];
        // Only the low 16 bits survive, so 0x12345 gives {0x23, 0x45}.
        src[0] = (byte) ((value>>8)&0xFF);		   
        src[1] = (byte) (value & 0xFF);
        return src;
    }
	
	//int to 2 bytes, lo in front, hi in back
		public static byte[] intToByte(int value) {
	        byte[] src = new byte[2];
	        // Mirrors int2Byte: 0x1234 gives {0x34, 0x12}.
	        src[0] = (byte) (value & 0xFF);    
	        src[1] = (byte) ((value>>8)&0xFF);
	        		   
	        return src;
	    }
	
	//Get BIT 0 1
	public static int getBit(int value,int bitIndex)
    {
		// Isolates the bit and shifts it down, so for indices 0 to 30 the result is 0 or 1; value
		// 6 with index 1 gives 1.
		return (((1 <<bitIndex) & value) >> bitIndex);
    }
	
	//右面的数是低位
	//BCD解码
	public static String getBCD(byte value) {
		// Prints the high nibble, then the low nibble, as decimal numbers, so 0x25 gives "25"; a
		// nibble above 9 prints as two digits, so 0x1A gives "110".
		return ((value&0xf0)>>4) + "" + (value&0xf);
	}
	
	//BCD解码 0.0
	public static String getBCDDecimal(byte value) {
		return ((value&0xf0)>>4) + "." + (value&0xf);
	}
	
	//BCD解码
	public static String getBCD(byte value,int declength) {
		// declength keeps only the lowest 1, 2 or 3 bits of the high nibble through masks 0x10,
		// 0x30 and 0x70, and any other value keeps all four; 0x95 with declength 1 gives 1 from
		// the high nibble, so the result is "15".
		int dec=0xf0;
		switch (declength) {
		case 1:
			dec=0x10;
			break;
		case 2:
			dec=0x30;
			break;
		case 3:
			dec=0x70;
			break;
		default:
			break;
		}
		return ((value&dec)>>4) + "" + (value&0xf);
	}
	
	//BCD解码
	public static String getBCDSign(byte value) {
		// Any nonzero high nibble reads as negative, so 0x13 gives "-3" and 0x03 gives "+3".
		return ((value&0xf0)==0 ?"+" : "-") + (value&0xf);
	}
	
	/**
     * 将字符串按gb2312编码转换为字节数组
     * 
     * @param content
     * @return
     */
    public static byte[] toHex(String content) {
    	byte[] characterData = null;
    	try {
			// Each byte is turned into hex text, cut to its last two digits and parsed back, so
			// 0xE3 goes through "ffffffe3" and "e3" and returns to 0xE3; if the charset is
			// unsupported, the stack trace is printed and null is returned.
			characterData = content.getBytes("gb2312");
			int len = characterData.length;
			for ( int i = 0; i < len; i++ ) {
			    String strTmp = Integer.toHexString( characterData[i] );
			    if ( strTmp.length() > 2 )
			    	strTmp = strTmp.substring( strTmp.length() - 2 );
			    characterData[i] = hexString2Byte( strTmp );
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return characterData;
    }

    public static String unHex(String h) {
    	byte b[]=hexStringToBytes(h);
    	String hzStr = "";
    	try {
			// If the charset is unsupported, the result stays an empty string.
			hzStr = new String( b, "gb2312" );
		} catch (UnsupportedEncodingException e) {
		}
		return hzStr;
    }
    
    public static String unHex(byte[] h) {
    	String hzStr = "";
		try {
			hzStr = new String( h, "gb2312" );
		} catch (UnsupportedEncodingException e) {
		}
		return hzStr;
    }
    
    /**
     * 转换为小尾模式（低位在前）的字节数组。
     * @param num
     * @return
     */
    public static byte[] float2byte(float num){
        int fbit = Float.floatToIntBits(num);
        byte[] bytes = new byte[4];
        //非反转
        for(int i=0;i<4;i++){
            // Shifts of 24, 16, 8 and 0 give the big-endian bytes of the float's bit pattern, and
            // the swap below reverses them, so 1.0f (0x3F800000) comes out as {0x00, 0x00, 0x80,
            // 0x3F}.
            bytes[i]=(byte)(fbit>>(24-i*8));
        }
        //反转方向，
        int len = bytes.length;
        byte[] dest = new byte[len];
        System.arraycopy(bytes, 0, dest, 0, len);
        byte temp;
        for (int i = 0; i < len / 2; ++i) {
            temp = dest[i];
            dest[i] = dest[len - i - 1];
            dest[len - i - 1] = temp;
        }
       return dest;
   }
   
   public static float byte2float(byte[] b) {
       /*反转建议在此处完成*/
        int intBits =   b[0]&0xFF | (b[1] & 0xFF) << 8 |
                (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
        // The bits are assembled with b[0] as the lowest byte, matching float2byte's output, so
        // the two round-trip; b needs at least four elements.
        return Float.intBitsToFloat(intBits);
        
   }

}
