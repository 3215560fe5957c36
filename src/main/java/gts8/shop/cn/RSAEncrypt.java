package gts8.shop.cn;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding，分块处理。
 * 服务器持有私钥，公钥(base64的X.509)随未确认订单列表下发(new_yek)。
 * 客户端用公钥加密订单请求；服务器用私钥加密的价格、签名和订单串用公钥解密。
 */
public class RSAEncrypt {

	private RSAPublicKey publicKey;

	/**
	 * 从base64字符串加载公钥
	 * @param publicKeyStr X.509格式公钥的base64
	 */
	public void loadPublicKey(String publicKeyStr) throws Exception {
		byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(buffer));
	}

	public RSAPublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * 公钥加密，每块最多(密钥字节数-11)字节
	 */
	public byte[] encrypt(RSAPublicKey publicKey, byte[] plainTextData) throws Exception {
		// PKCS#1 padding takes 11 bytes, so a 1024-bit key carries at most 117 plain bytes per
		// block.
		return doFinalInBlocks(Cipher.ENCRYPT_MODE, publicKey, plainTextData, blockSize(publicKey) - 11);
	}

	/**
	 * 公钥解密(私钥加密的数据)，每块为密钥字节数
	 */
	public byte[] decrypt(RSAPublicKey publicKey, byte[] cipherData) throws Exception {
		// Each cipher block is exactly the key size, e.g. 128 bytes for 1024 bits.
		return doFinalInBlocks(Cipher.DECRYPT_MODE, publicKey, cipherData, blockSize(publicKey));
	}

	static int blockSize(RSAKey key) {
		// Rounds bits up to whole bytes: 1024 gives 128, 1025 gives 129.
		return (key.getModulus().bitLength() + 7) / 8;
	}

	static byte[] doFinalInBlocks(int mode, Key key, byte[] data, int block) throws Exception {
		// One cipher serves all blocks; each doFinal leaves it ready for the next.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Empty data gives an empty result without calling the cipher.
		for (int offset = 0; offset < data.length; offset += block) {
			out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
		}
		return out.toByteArray();
	}
}
