/*
 * The constructor throws GeneralSecurityException when FipsMode reports ALGORITHM_NOT_FIPS as
 * incompatible, so AES-CMAC cannot be created in FIPS mode.
 */
package security.cmac;

import java.security.GeneralSecurityException;

import security.fips.FipsMode;
import security.primitive.CryptoPrimitive;

public final class AesCmacFipsGuard implements CryptoPrimitive {
   public AesCmacFipsGuard() throws GeneralSecurityException {
      if (!FipsMode.Compatibility.ALGORITHM_NOT_FIPS.isCompatible()) {
         throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
      }
   }
}
