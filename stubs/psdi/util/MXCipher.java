/*
 * Stand-in for the platform's cipher. It holds no algorithm and no key: every decryption is refused,
 * so no licence or product key can be read here.
 */
package psdi.util;

public class MXCipher
{
	public MXCipher(String key)
	{
	}

	public String decData(byte[] data) throws Exception
	{
		// The platform's cipher decrypts instead.
		throw new MXSystemException("system", "nocipher");
	}
}
