package com.bratevo.tcandroid.module.setup.data;

/**
 * Holds a base's name, its folder name and whether that base's profile is in use.
 */
public class ClassBaseInfo {
    
    public String strBaseName       = null;		// 베이스 명칭
    public String strFolderName     = null;		// 베이스 폴더명
    public boolean bUsedProfile     = false;	// 사용된 프로파일인지 아닌지.
    
    public ClassBaseInfo() {
        
    }
}
