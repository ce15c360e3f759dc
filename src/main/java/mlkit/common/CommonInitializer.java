/*
 * Constructing an instance passes "common" to zzqc.zzb.
 */
package mlkit.common;

import com.google.android.gms.internal.mlkit_common.zzqc;

public final class CommonInitializer {
   public CommonInitializer() {
      zzqc.zzb("common");
   }
}
