/*
 * Holds a certificate-style byte array and bases identity on a hash taken once, at construction,
 * from a 25-byte array. Subclasses supply the bytes through getCertificateBytes, which both
 * toWrapper and equals read.
 */
package app.signature;

import android.os.RemoteException;
import android.util.Log;

import common.ArgChecker;
import common.ByteArrayHolder;
import common.CertificateLike;
import wrapper.ObjectWrapper;
import wrapper.WrapperUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class CertificateBytesHolder extends ByteArrayHolder
{
	// The hash.
	private final int hash;

	// Methods.
	protected CertificateBytesHolder(byte[] bytes)
	{
		// ArgChecker rejects any array that is not exactly 25 bytes long; the final hash below is
		// fixed from this array and never recomputed.
		ArgChecker.checkArgument(bytes.length == 25);
		hash = Arrays.hashCode(bytes);
	}

	abstract byte[] getCertificateBytes();

	protected static byte[] toLatin1Bytes(String s)
	{
		try
		{
			// Latin-1 maps each char to one byte, and Java must always support this charset, so
			// the AssertionError is not expected to fire.
			return s.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AssertionError(e);
		}
	}

	@Override
	public final int getHash()
	{
		return hash;
	}

	@Override
	public final boolean equals(Object o)
	{
		if ((null != o) && (o instanceof CertificateLike))
		{
			try
			{
				CertificateLike certificateLike = (CertificateLike)o;
				// A differing hash rejects cheaply before the other side's bytes are unwrapped; a
				// null wrapper or a RemoteException also gives false.
				if (certificateLike.getHash() != hash)
				{
					return false;
				}
				ObjectWrapper oWrapper = certificateLike.toWrapper();
				if (null == oWrapper)
				{
					return false;
				}
				byte[] certificateLikeBytes = (byte[])WrapperUtils.unwrap(oWrapper);
				return Arrays.equals(getCertificateBytes(), certificateLikeBytes);
			}
			catch (RemoteException e)
			{
				Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
			}
		}
		return false;
	}

	@Override
	public final ObjectWrapper toWrapper()
	{
		return WrapperUtils.wrap(getCertificateBytes());
	}

	@Override
	public final int hashCode()
	{
		return hash;
	}
}
