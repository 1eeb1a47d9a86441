/*
 * Repeats the keystore loading of CertificateConfig but keeps its own static key, chain and
 * password fields. Loading through it leaves CertificateConfig's fields unchanged, and
 * AppWebViewClientEx5 reads only CertificateConfig's. The first alias with a private key supplies
 * the key and chain, and the first certificate's subject, expiry and file argument become a
 * comma-joined summary. That summary and the global name list are written to the shared
 * preferences, the same ones CertificateConfig writes.
 */
package com.belviria.app.util;

import android.content.Context;
import android.util.Log;

import com.belviria.app.main.Setting;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class CertificateConfig2 {
    /**
     * Holds the most recent password; the store load and every getKey call reuse it.
     */
    public static String CERTFILE_PASSWORD;

    /**
     * Left null when aliases exist but none has a key, because each alias tried overwrites it.
     */
    public static PrivateKey mPrivateKey;
    public static X509Certificate[] mX509Certificates;
    /**
     * Turns on verbose logging of the subject and expiry.
     */
    private static boolean isdebug = true;
    private String pfxContent;


    /**
     * 初始化私钥与X509Certificate
     *
     * @param certFile 证书InputStream
     * @param password 证书密码
     * @return String 含有证书信息的字符串，未找到私钥时返回空字符串
     * @throws Exception 加载证书失败。
     */
    public static String initPrivateKeyAndX509Certificate(Context context,
                                                          InputStream certFile, String password, String file) throws Exception {

        StringBuilder sb = new StringBuilder();
        CERTFILE_PASSWORD = password;
        // from pfx file
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
        // Load throws on a wrong password or non-PKCS#12 data, and the method passes the exception
        // on.
        keyStore.load(certFile, CERTFILE_PASSWORD.toCharArray());
        Enumeration<String> aliasenum = keyStore.aliases();
        String keyAlias = null;

        while (aliasenum.hasMoreElements()) {

            keyAlias = aliasenum.nextElement();
            mPrivateKey = (PrivateKey) keyStore.getKey(keyAlias,
                    CERTFILE_PASSWORD.toCharArray());

            // An alias holding only a certificate has no key and is skipped.
            if (mPrivateKey == null) {
                continue;
            }

            Certificate[] certChain = keyStore.getCertificateChain(keyAlias);
            // The whole chain is kept; only element 0 is described before the method returns.
            mX509Certificates = new X509Certificate[certChain.length];
            System.arraycopy(certChain, 0, mX509Certificates, 0, certChain.length);

            // 只处理证书链中的第一个证书
            for (int i = 0; i < mX509Certificates.length; i++) {
                //格式化证书有效期
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
                //调试查看的拥有者和过期时间
                if (isdebug) {
                    Log.v("证书拥有者", mX509Certificates[i].getSubjectDN().getName());
                    Date afterdate = mX509Certificates[i].getNotAfter();
                    Log.v("证书失效日期", dateformat.format(afterdate));
                }

                //主题按逗号分割后下标为4的字段，去掉前三个字符
                sb.append(mX509Certificates[i].getSubjectDN().getName().split(",")[4].substring(3));
                // For subject "C=X,ST=Y,OU=Ops,O=Org,CN=Ann", field 4 yields "Ann" and field 2
                // yields "Ops"; fewer than five comma-separated fields throw
                // ArrayIndexOutOfBoundsException.
                sb.append(",");
                //主题按逗号分割后下标为2的字段，去掉前三个字符
                sb.append(mX509Certificates[i].getSubjectDN().getName().split(",")[2].substring(3));
                sb.append(",");
                Date afterdate = mX509Certificates[i].getNotAfter();
                sb.append(dateformat.format(afterdate));
                sb.append(",");
                // Finished summary has the shape name,field2,expiry,file, e.g.
                // "Ann,Ops,<yyyy/MM/dd>,ann".
                sb.append(file);
                // Stored per name, so a second certificate with the same field-4 name overwrites
                // the first summary.
                Setting.getPreferences().setPfxContent(mX509Certificates[i].getSubjectDN().getName()
                        .split(",")[4].substring(3), sb.toString());
                String up = Setting.getPreferences().getGloablePfxFileName();
                Log.v("up", up);
                StringBuilder pfxContent = new StringBuilder();
                // A non-empty list is kept whole and the name is appended only when no entry
                // equals it exactly.
                if (!up.equals("")) {
                    String[] content = up.split(",");
                    boolean isSame = false;
                    pfxContent.append(up);
                    // Case-sensitive check over every entry: with "Ann,Bob", Bob adds nothing
                    // while Cid gives "Ann,Bob,Cid".
                    for (int j = 0; j < content.length; j++) {
                        if (mX509Certificates[i].getSubjectDN().getName().split(",")[4].substring(3).equals(content[j])) {
                            isSame = true;
                        }
                    }
                    if (!isSame) {
                        pfxContent.append(",");
                        pfxContent.append(mX509Certificates[i].getSubjectDN().getName().split(",")[4].substring(3));
                    }
                } else {
                    pfxContent.append(mX509Certificates[i].getSubjectDN().getName().split(",")[4].substring(3));
                }
                Setting.getPreferences().setGloablePfxFileName(pfxContent.toString());
                Log.v("down", Setting.getPreferences().getGloablePfxFileName());

                // The default user changes only when the default state is 1.
                if (Setting.getPreferences().getDefaultState() == 1) {
                    Setting.getPreferences().setDefaultPfxUser(mX509Certificates[i].getSubjectDN().getName()
                            .split(",")[4].substring(3));
                }
                // Returning here ends the method after one certificate of one alias; an empty
                // chain skips to the next alias instead.
                return sb.toString();
            }
        }
        // Only reached when no alias gave a key with a non-empty chain, hence the empty result.
        certFile.close();
        return "";
    }
}
