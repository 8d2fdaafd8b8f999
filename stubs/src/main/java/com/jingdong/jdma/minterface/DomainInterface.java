// Stand-in for the JD analytics SDK type com.jingdong.jdma.minterface.DomainInterface (value type
// of MaInitCommonInfo.domainMap; the app only puts an empty map there).
package com.jingdong.jdma.minterface;

public interface DomainInterface {
}
