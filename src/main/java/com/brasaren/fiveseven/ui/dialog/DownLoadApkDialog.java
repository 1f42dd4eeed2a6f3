/*
 * Downloads an installer package from a given URL, shows percentage progress, and checks the
 * result against an expected MD5 before letting the user install it. onCreate binds the views and
 * button handlers, and onStart starts the transfer through SGHttpClient, with fileResponseListener
 * receiving its callbacks. Progress callbacks are posted to the UI thread through the context,
 * which must therefore be an Activity, and the first reported total is kept in fileSize. When the
 * transfer ends, the file is checked by length and digest. A match reveals the install button;
 * otherwise the cancel button becomes a retry button. Installing runs the same checks again before
 * handing the file to the system installer.
 */
package com.brasaren.fiveseven.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasaren.fiveseven.R;
import com.brasaren.fiveseven.net.http.SGFileResponseListener;
import com.brasaren.fiveseven.net.http.SGHttpClient;
import com.brasaren.fiveseven.utils.SGLog;
import com.brasaren.fiveseven.utils.SGUtils;
import com.brasaren.fiveseven.utils.log.SGToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownLoadApkDialog extends BaseDialog {
    private ProgressBar pb_fileprogress;
    private TextView tv_fileProgress;
    private Button btn_install;
    private Button btn_cancel;
    /**
     * Kept separately because it is cast to Activity for UI-thread work and is used to start the
     * installer activity.
     */
    private Context mContext;
    /**
     * Holds the client of the latest download attempt. It is replaced on every retry and used by
     * the cancel action to stop the running transfer.
     */
    private SGHttpClient sgHttpClient;
    /**
     * Taken from the first progress callback; the size checks accept the file when this is -1 or
     * equals the file's byte length.
     */
    private long fileSize;
    private String downLoadUrl;
    /**
     * The expected digest; it is compared only after StringFilter strips hyphens and surrounding
     * spaces, and case is ignored.
     */
    private String MD5;

    public DownLoadApkDialog(Context context, String downloadURl, String md5) {
        super(context);
        mContext = context;
        downLoadUrl = downloadURl;
        MD5 = md5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_downloadfile);
        findAllViews();

    }

    private void findAllViews() {
        pb_fileprogress = findViewById(R.id.pb_downloadfile);
        tv_fileProgress = findViewById(R.id.tv_progress);
        btn_install = findViewById(R.id.btn_install);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApk();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button's action depends on its current label. 取消 stops any running
                // request and closes the dialog, and 重试 starts a fresh download. The listener sets
                // 取消 when a download starts and 重试 after a failed check or a missing file.
                if (btn_cancel.getText().toString().equals("取消")) {
                    if (sgHttpClient != null) {
                        sgHttpClient.cancel();
                    }
                    DownLoadApkDialog.this.dismiss();
                } else if (btn_cancel.getText().toString().equals("重试")) {
                    apkDownLoad(downLoadUrl);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the dialog is shown, so every show begins a new download of
        // downLoadUrl.
        apkDownLoad(downLoadUrl);
    }

    /**
     * 文件下载
     */
    private void apkDownLoad(String downloadurl) {
        // A new client is created per attempt, so a retry never reuses an earlier client's state.
        sgHttpClient = new SGHttpClient();
        sgHttpClient.setLodingVisable(false);
        sgHttpClient.get(downloadurl, fileResponseListener);
    }

    /**
     * Receives the download callbacks; both onFinish and installApk reach the downloaded file
     * through its getFile.
     */
    SGFileResponseListener fileResponseListener = new SGFileResponseListener() {
        @Override
        public void onStart() {
            super.onStart();
            btn_cancel.setText("取消");
        }

        @Override
        public void onProgress(final int bytesWritten, final int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress(bytesWritten, totalSize);
                    // Only the first total is stored; once fileSize is non-zero, later callbacks
                    // leave it unchanged.
                    if (fileSize == 0) {
                        fileSize = totalSize;
                    }
                }
            });
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
        }

        @Override
        public void onFailure(int statusCode, String content, Throwable error) {
            super.onFailure(statusCode, content, error);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // A null file is treated as a connection failure, which produces a toast and the retry
            // label instead of any digest check.
            if (getFile() != null) {
                String serviceMd5 = StringFilter(MD5);
                String downLoadfileMd5 = StringFilter(fileToMD5(getFile()));
                SGLog.d(downLoadfileMd5 + "===" + serviceMd5);
                // The length and the digest must both match before install is offered. For
                // example, a reported total of 5000 bytes with a 4990-byte file fails even if the
                // digests agreed.
                if ((fileSize == -1 || fileSize == fileResponseListener.getFile().length()) && downLoadfileMd5.equalsIgnoreCase(serviceMd5)) {
                    btn_install.setVisibility(View.VISIBLE);
                } else {
                    btn_cancel.setText("重试");
                }
            } else {
                SGToast.show("连接不上服务器,请稍后重试.", mContext);
                btn_cancel.setText("重试");
            }
        }
    };

    private void updateProgress(int bytesWritten, int totalSize) {
        // With bytesWritten 512 of totalSize 2048 the result is 25, shown as 25%. Because the
        // bar's max is fixed at 100, the percentage is used as the progress value directly.
        int progress = calProgress(bytesWritten, totalSize);
        tv_fileProgress.setText(progress + "%");
        pb_fileprogress.setMax(100);
        pb_fileprogress.setProgress(progress);
    }

    private int calProgress(int bytesWritten, int totalSize) {
        // The float division keeps fractions that int division would lose, and the cast truncates,
        // so 99.9 shows as 99. A totalSize of 0 gives Infinity, which casts to Integer.MAX_VALUE,
        // or NaN when bytesWritten is also 0, which casts to 0.
        float size = ((float) bytesWritten / totalSize) * 100;
        return (int) size;
    }

    /**
     * 安装
     */
    private void installApk() {
        // The file is checked again at click time, independently of the check done when the
        // download finished.
        if (checkFile(fileResponseListener.getFile())) {
            dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android N a file URI cannot be handed to another app, so the file is shared
            // through a FileProvider content URI, and read permission is granted to the receiving
            // installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3 共享的文件
                Uri contentUri = FileProvider.getUriForFile(mContext, "com.brasaren.fiveseven.fileProvider", fileResponseListener.getFile());
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                // Older releases accept a plain file URI for the package.
                intent.setDataAndType(Uri.fromFile(fileResponseListener.getFile()), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            mContext.startActivity(intent);
        } else {
            btn_cancel.setText("重试");
            SGToast.show("下载失败，请重新尝试", mContext);
        }
    }

    /**
     * 检查下载文件是否完整且为apk文件
     */
    private boolean checkFile(File file) {
        if (file != null) {
            // A fileSize of -1 skips the length comparison; any other value must equal the file's
            // length exactly.
            if (fileSize == -1 || fileSize == file.length()) {
                String fileMd5 = StringFilter(fileToMD5(file));
                SGLog.d(fileMd5);
                // The file also needs a name ending in .apk and a non-empty digest equal to the
                // expected MD5, compared after stripping hyphens and ignoring case.
                if (file.getName().endsWith(".apk")
                        && !SGUtils.isEmpty(fileMd5)
                        && fileMd5.equalsIgnoreCase(StringFilter(MD5))) {
                    return true;
                }
            }
        }

        return false;
    }

    /*
     * 重置代理地址
     * */
    private void resetProxy() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("SanGong", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove("SecurityCodeUrl");
        edit.commit();
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks, so the whole file is never held in memory.
     * Any exception, such as a file that cannot be opened, makes the result null.
     */
    private String fileToMD5(File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // read returns -1 at end of file, which ends the loop; only positive counts are fed to
            // the digest.
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            byte[] md5Bytes = digest.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            return null;
        } finally {
            // Closing is attempted on every path, and its own errors are swallowed so they cannot
            // replace the returned value.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Adding 0x100 makes every byte a three-digit hex number, and substring(1) drops the
            // leading 1, leaving two zero-padded digits. Byte 0x0a gives 266, then "10a", then
            // "0a"; byte -1 gives 511, then "1ff", then "ff". A 16-byte MD5 therefore yields 32
            // characters.
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal.toLowerCase();
    }

    // 去掉字符串中的横线
    private String StringFilter(String str) {
        // Empty input returns an empty string. Otherwise every hyphen is removed and then the ends
        // are trimmed, so " ab-cd-ef " becomes "abcdef".
        String result = "";
        if (!SGUtils.isEmpty(str)) {
            String regEx = "[-]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            result = m.replaceAll("").trim();
        }
        return result;
    }
}
