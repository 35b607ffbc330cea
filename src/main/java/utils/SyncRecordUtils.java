/*
 * Scans for one saved device by its MAC address, opens a Bluetooth socket to it and runs a fixed
 * command exchange. The steps are: set the device clock (04), read how many records are waiting
 * (02), read each record's time (03), then end the session (06). Each reply arrives through the
 * socket listener and passes through parseData, which triggers the next send, so the steps run
 * strictly in that order. A shared StringBuilder collects the progress text shown in the dialog. A
 * timer started with each scan flags any command left unanswered for over 5 seconds, and the
 * collected times go to the caller's callback or are saved as medication records.
 */
package utils;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.core.util.Pair;

import bean.EventDeviceSync;
import bean.EventMed;

import com.dranotra.baseble.BleDevice;
import com.dranotra.baseble.BleManager;
import com.dranotra.baseble.HexUtil;
import com.dranotra.baseble.scan.BleScanCallback;
import com.dranotra.baseble.socket.BlueMessage;
import com.dranotra.baseble.socket.BlueSocketBaseThread;
import com.dranotra.baseble.socket.BluetoothSocketHelper;
import com.dranotra.dell.brz002.dialog.SyncDeviceDialog;
import com.dranotra.dell.brz002.service.MedRecordSyncService;

import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.Logger;

/**
 * 药盒同步工具类
 */
public class SyncRecordUtils {
    private final Activity activity;
    private final BluetoothSocketHelper socketHelper;
    /**
     * Progress log for the whole session; every step appends to it and updateDialog pushes the
     * full text to the dialog. It is cleared only in startScan.
     */
    private final StringBuilder sb = new StringBuilder();
    /**
     * Set in startScan; syncMedRecord reads its medId and updates it, so a scan must have started
     * before a session can end in syncMedRecord.
     */
    private BrzDbDevice mSelectedDevice;
    private final SyncDeviceDialog syncDeviceDialog;
    // 用药记录时间列表
    private final List<String> timeList = new ArrayList<>();

    /**
     * 当前读取数量
     */
    private int currentCount;
    /**
     * 总共数量
     */
    private int totalCount;
    /**
     * When set, this receives the collected times instead of syncMedRecord; startScan replaces it
     * on every call, so the one-argument overload clears it.
     */
    private OnSyncCallback onSyncCallback;

    /**
     * Send time of each command still waiting for its reply, or 0 when none is pending; the
     * matching parser resets it to 0, and the timer reports it once after 5000 ms.
     */
    private long command02StartTime;
    private long command03StartTime;
    private long command04StartTime;
    private long command06StartTime;

    /**
     * First device found in the current scan; onStart resets it to null so each scan connects at
     * most once.
     */
    private BleDevice bleDevice;

    public SyncRecordUtils(Activity activity) {
        this.activity = activity;
        socketHelper = new BluetoothSocketHelper();

        // Cancelling the dialog tears down the same things as destroy: the timeout timer, the scan
        // and the socket.
        syncDeviceDialog = SyncDeviceDialog.newBuilder()
                .withCancelAction(() -> {
                    if (timer != null) {
                        timer.cancel();
                    }
                    BleManager.getInstance().stopScan();//停止扫描
                    socketHelper.stop();
                })
                .withCancelable(false)
                .withContext(activity)
                .build();

        socketHelper.setBlueSocketListener(new BluetoothSocketHelper.BlueSocketListener() {
            @Override
            public void onBlueSocketStatusChange(BlueSocketBaseThread.BlueSocketStatus blueSocketStatus, BluetoothDevice bluetoothDevice) {
                Logger.i(">>>", "onBlueSocketStatusChange:" + blueSocketStatus.toString());

                // A connected socket starts the exchange with the clock sync; every later command
                // is sent from the reply handler of the one before.
                if (blueSocketStatus == BlueSocketBaseThread.BlueSocketStatus.CONNEDTIONED) {
                    sb.append("\n").append("连接状态：" + "已连接");
                    updateDialog();
                    sendCommand04();
                } else if (blueSocketStatus == BlueSocketBaseThread.BlueSocketStatus.DISCONNECTION) {
                    sb.append("\n").append("已断开连接");
                    updateDialog();
                } else if (blueSocketStatus == BlueSocketBaseThread.BlueSocketStatus.CONNECTIONING) {
                    sb.append("\n").append("连接状态：" + "正在连接");
                    updateDialog();
                }
            }

            @Override
            public void onBlueSocketMessageReceiver(BlueMessage blueMessage) {
                byte[] messageBytes = blueMessage.getBytes();
                Logger.i(">>>", "onBlueSocketMessageReceiver:" + HexUtil.encodeHexStr(messageBytes));
                parseData(messageBytes);
            }
        });
    }

    /**
     * Text is pushed only while the dialog is showing, but it stays in sb either way.
     */
    private void updateDialog() {
        if (syncDeviceDialog.isShowing()) {
            syncDeviceDialog.updateContent(sb.toString());
        }
    }

    /**
     * Stops the timer thread, any running scan and the socket, so none of them outlive the owner.
     */
    public void destroy() {
        if (timer != null) {
            timer.cancel();
        }
        BleManager.getInstance().stopScan();//停止扫描
        socketHelper.stop();
    }

    private void writeData(byte[] array) {
        socketHelper.write(array);
    }

    /**
     * Replies are framed as 0xc8, length, command, payload, checksum. The length byte is the index
     * of the checksum byte, and the checksum is the XOR of all bytes before it. Frames shorter
     * than 3 bytes, starting with another byte, or naming a checksum index outside the array are
     * dropped, leaving the pending timeout to report them.
     */
    private void parseData(byte[] array) {
        if (array == null || array.length < 3) {
            return;
        }
        if (array[0] == (byte) 0xc8) {
            int length = array[1];
            int command = array[2];
            if (length < 0 || length >= array.length) {
                return;
            }

            // Each command also needs a minimum length so its parser reads payload without passing
            // the checksum; command 2 reads bytes 3 and 4, so length must be at least 5. A failed
            // check still reaches the parser as false, which clears its timeout. Other commands
            // are ignored.
            boolean isVerify = ToolUtils.getXOR(array, length) == array[length];
            switch (command) {
                case 2:
                    parseCommand02(array, isVerify && length > 4);
                    break;
                case 3:
                    parseCommand03(array, isVerify && length > 8);
                    break;
                case 4:
                    parseCommand04(array, isVerify && length > 3);
                    break;
                case 6:
                    parseCommand06(array, isVerify && length > 3);
                    break;
            }
        }
    }

    /**
     * 发送指令 获取需要同步数据的数量
     */
    private void sendCommand02() {
        // The 2000 ms sleep blocks whichever thread called this, here the one that delivered the
        // previous reply.
        SystemClock.sleep(2000);//指令发送前等待2000ms
        // Outgoing frames start with 0xc7 and follow the same length and XOR rules as replies; for
        // c7 04 02 00 the checksum is c7^04^02^00 = c1.
        byte[] bytes = new byte[5];
        bytes[0] = (byte) 0xc7;
        bytes[1] = (byte) 0x04;
        bytes[2] = (byte) 0x02;
        bytes[3] = (byte) 0x00;
        bytes[4] = ToolUtils.getXOR(bytes, 4);
        String send = ToolUtils.bytes2Str(bytes);
        sb.append("\n获取同步记录条数：");
        updateDialog();
        Logger.d(">>>", "发送指令:" + send);
        // Set just before the write so the timer measures the wait for the reply.
        command02StartTime = System.currentTimeMillis();
        writeData(bytes);
    }

    /**
     * 处理返回的指令02
     */
    private void parseCommand02(byte[] array, boolean isVerify) {
        command02StartTime = 0;
        if (isVerify) {
            // The two payload bytes are read as one big-endian number in base 16, so 0x01 0x2c
            // gives 300.
            String countStr = HexUtil.encodeHexStr(new byte[]{array[3], array[4]});
            totalCount = Integer.parseInt(countStr, 16);
            sb.append(totalCount).append("条");
            // A zero count skips command 03 and ends the session at once, so the callback or
            // syncMedRecord still runs, with an empty list.
            if (Integer.parseInt(countStr, 16) <= 0) {
                sb.append("\n当前没有未同步数据");
                updateDialog();
                sendCommand06();
            } else {
                sendCommand03();
            }
        } else {
            // After a failed check no further command is sent.
            sb.append("\n失败，请退出重试");
            updateDialog();
        }
    }

    /**
     * 发送指令03
     */
    private void sendCommand03() {
        // Sent only once per session; the parser counts each 03 reply as one record and never
        // sends another 03.
        SystemClock.sleep(2000);//指令发送前等待2000ms
        byte[] bytes = new byte[5];
        bytes[0] = (byte) 0xc7;
        bytes[1] = (byte) 0x04;
        bytes[2] = (byte) 0x03;
        bytes[3] = (byte) 0x01;
        bytes[4] = ToolUtils.getXOR(bytes, 4);
        Logger.d(">>>", "发送指令:" + ToolUtils.bytes2Str(bytes));
        command03StartTime = System.currentTimeMillis();
        writeData(bytes);
    }


    /**
     * 解析指令03
     * 指令03返回一条用药记录的时间
     */
    private void parseCommand03(byte[] array, boolean isVerify) {
        // Cleared on the first reply, so the timeout covers only the wait for the first record.
        command03StartTime = 0;
        if (isVerify) {
            currentCount++;
            StringBuilder sb2 = new StringBuilder();
            // Bytes 3 to 8 hold the year offset from 2000, month, day, hour, minute and second.
            // They are printed as decimals and rejoined with single digits padded, so 24,5,9,8,3,7
            // becomes 2024-05-09 08:03:07.
            for (int i = 3; i <= 8; i++) {
                sb2.append(array[i]).append(",");
            }
            String[] dateStrArray = sb2.toString().split(",");
            String dateStr = (Integer.parseInt(dateStrArray[0]) + 2000) + "-" + ToolUtils.checkFormat(dateStrArray[1])
                    + "-" + ToolUtils.checkFormat(dateStrArray[2]) + " " + ToolUtils.checkFormat(dateStrArray[3])
                    + ":" + ToolUtils.checkFormat(dateStrArray[4]) + ":" + ToolUtils.checkFormat(dateStrArray[5]);

            timeList.add(dateStr);//将用药记录保存起来
            Logger.i(">>>", "sync " + currentCount + "/" + totalCount + "," + dateStr);
            syncDeviceDialog.updateProgress("开始同步数据：" + currentCount + "/" + totalCount);
            updateDialog();
            // The session ends when the number of received records equals the count reported by
            // command 02.
            if (currentCount == totalCount) {
                //数据同步完后指令06
                sendCommand06();
            }
        } else {
            sb.append("\n失败，请退出重试");
            updateDialog();
        }
    }

    /**
     * 发送指令04
     * 同步设备时间
     */
    private void sendCommand04() {
        // The device clock is set from the phone's current local time. The year is sent as its
        // offset from 2000, so 2024 goes out as 24, and the checksum covers the nine bytes before
        // it.
        SystemClock.sleep(2000);//指令发送前等待2000ms
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        String year = ToolUtils.getYear(date);
        String mouth = ToolUtils.getMouth(date);
        String day = ToolUtils.getDay(date);
        String hours = ToolUtils.getHours(date);
        String min = ToolUtils.getMin(date);
        String sec = ToolUtils.getSec(date);
        byte[] bytes = new byte[10];
        bytes[0] = (byte) 0xc7;
        bytes[1] = (byte) 0x09;
        bytes[2] = (byte) 0x04;
        bytes[3] = (byte) (Integer.parseInt(year) - 2000);
        bytes[4] = (byte) (Integer.parseInt(mouth));
        bytes[5] = (byte) (Integer.parseInt(day));
        bytes[6] = (byte) (Integer.parseInt(hours));
        bytes[7] = (byte) (Integer.parseInt(min));
        bytes[8] = (byte) (Integer.parseInt(sec));
        bytes[9] = ToolUtils.getXOR(bytes, 9);

        String send = ToolUtils.bytes2Str(bytes);
        sb.append("\n开始同步时间：");
        updateDialog();
        Logger.d(">>>", "发送指令:" + send);
        command04StartTime = System.currentTimeMillis();
        writeData(bytes);
    }


    /**
     * 解析指令04
     */
    private void parseCommand04(byte[] array, boolean isVerify) {
        command04StartTime = 0;
        if (isVerify) {
            // A payload byte 3 of 1 means the device accepted the time; only then is the count
            // requested, and sendCommand02 refreshes the dialog after appending its own line.
            if (array[3] == 1) {
                sb.append("成功");
                sendCommand02();
            } else {
                sb.append("\n同步时间失败，请退出重试");
                updateDialog();
            }
        } else {
            sb.append("\n同步时间失败，请退出重试");
            updateDialog();
        }
    }

    /**
     * 发送指令06
     * 结束同步
     */
    private void sendCommand06() {
        SystemClock.sleep(2000);//指令发送前等待2000ms
        byte[] bytes = new byte[5];
        bytes[0] = (byte) 0xc7;
        bytes[1] = (byte) 0x04;
        bytes[2] = (byte) 0x06;
        bytes[3] = (byte) 0x01;
        bytes[4] = ToolUtils.getXOR(bytes, 4);
        Logger.d(">>>", "发送指令:" + ToolUtils.bytes2Str(bytes));
        command06StartTime = System.currentTimeMillis();
        writeData(bytes);
    }

    /**
     * 解析指令06
     */
    private void parseCommand06(byte[] array, boolean isVerify) {
        // Any reply to 06, even one that fails the checksum, finishes the session: the timer
        // stops, the times are delivered and the socket closes.
        command06StartTime = 0;
        if (isVerify) {
            Logger.i(">>>", "终止：" + array[3]);
        }
        sb.append("\n").append("结束指令");
        if (timer != null) {
            timer.cancel();
        }
        updateDialog();
        // A caller-supplied callback takes over storing; otherwise the records are saved here.
        if (onSyncCallback != null) {
            onSyncCallback.onSync(timeList);
        } else {
            syncMedRecord(timeList);
        }
        socketHelper.stop();
    }


    /**
     * 同步记录
     */
    public void syncMedRecord(List<String> timeList) {
        for (String time : timeList) {
            Logger.i(">>>", "待同步记录：" + time);
        }

        long medId = mSelectedDevice.medId;
        //表格里存入当前同步的时间
        mSelectedDevice.updateTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        // The device row is saved with its own current local status, and the change is broadcast
        // only when that succeeds.
        if (mSelectedDevice.localOperation(activity, mSelectedDevice.localStatus)) {
            EventBus.getDefault().post(new EventDeviceSync(mSelectedDevice));
        }
        //生成用药记录
        Pair<List<BrzDbMedRecord>, String> pair = BrzDbMedRecord.addRecord(medId, mSelectedDevice, timeList);
        // addRecord builds the records and a JSON string from the times; if either is null,
        // addMedRecord saves nothing, but the dialog still reports completion.
        addMedRecord(pair.first, pair.second);

        sb.append("\n").append("同步完成");
        updateDialog();

        syncDeviceDialog.hide(2000);
    }

    /**
     * 保存用药记录
     */
    public void addMedRecord(List<BrzDbMedRecord> records, String json) {
        // Both the list and the JSON must be present, though the JSON itself is not used here.
        if (records == null || json == null) {
            return;
        }
        //一条条存入数据库
        for (BrzDbMedRecord record : records) {
            // Records are stored one by one with operation code 1; afterwards one event announces
            // the change and the record upload service is started.
            record.localOperation(activity.getApplicationContext(), 1);
        }
        EventBus.getDefault().post(new EventMed(EventMed.medTypeRecord, 1));
        activity.startService(new Intent(activity.getApplicationContext(), MedRecordSyncService.class));
    }


    /**
     * 开始扫描药盒
     */
    public void startScan(BrzDbDevice device) {
        // Without a callback, the collected times are saved through syncMedRecord.
        startScan(device, null);
    }

    public void startScan(BrzDbDevice device, OnSyncCallback onSyncCallback) {
        // Clearing the pending times first keeps the new timer from reporting commands left over
        // from an earlier session.
        command06StartTime = 0;
        command04StartTime = 0;
        command03StartTime = 0;
        command02StartTime = 0;

        // 检查各指令是否超时
        Runnable mUpdateResults = () -> {
            long now = System.currentTimeMillis();
            if (command02StartTime != 0 && now - command02StartTime > 5000) {
                command02StartTime = 0;
                sb.append("\n").append("同步记录条数指令超时！");
                updateDialog();
            }
            if (command03StartTime != 0 && now - command03StartTime > 5000) {
                command03StartTime = 0;
                sb.append("\n").append("获取数据指令超时！");
                updateDialog();
            }
            if (command04StartTime != 0 && now - command04StartTime > 5000) {
                command04StartTime = 0;
                sb.append("\n").append("同步时间指令超时！");
                updateDialog();
            }
            if (command06StartTime != 0 && now - command06StartTime > 5000) {
                command06StartTime = 0;
                sb.append("\n").append("终止指令超时！");
                updateDialog();
            }
        };
        // The earlier timer is cancelled so a repeated scan does not leave two checkers running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The timeout check runs every 1000 ms, starting 1000 ms after the scan starts.
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               mUpdateResults.run();
                           }
                       }
                , 1000, 1000);


        this.onSyncCallback = onSyncCallback;
        timeList.clear();
        currentCount = 0;
        totalCount = 0;
        mSelectedDevice = device;
        // Any socket from a previous run is closed before scanning again.
        socketHelper.stop();

        sb.setLength(0);
        sb.append("正在搜索,请开启手机和设备的蓝牙");
        // Unlike updateDialog, this writes the text even when the dialog is not showing, so the
        // reset message is already in place when it opens.
        syncDeviceDialog.updateContent(sb.toString());
        //开始扫描
        BleManager.getInstance().startScan(BleManager.ScanOptions.newInstance()
                .scanDeviceAddress(mSelectedDevice.getAndroidMacAddress()), bleScanCallback);
    }

    /**
     * 判断 GPS 是否可用
     */
    public boolean isGpsOn() {
        LocationManager locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // Throws NullPointerException when no location service is returned; otherwise reports
        // whether the GPS provider is enabled.
        Objects.requireNonNull(locationManager);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Receives the same timeList object that the next startScan clears.
     */
    public interface OnSyncCallback {
        void onSync(List<String> timeList);
    }

    /**
     * Created for each scan in startScan, and cancelled by destroy, by the dialog's cancel action
     * and at the end of a session.
     */
    private Timer timer;
    private final BleScanCallback bleScanCallback = new BleScanCallback() {

        @Override
        public void onLeScan(BleDevice bleDevice, int i, byte[] bytes) {
            // The scan is filtered to one address, so the first result is enough and scanning
            // stops before anything else happens.
            BleManager.getInstance().stopScan();//停止扫描

            // Later results from the same scan are ignored, so only one connect is made.
            if (SyncRecordUtils.this.bleDevice != null) {
                return;
            }
            SyncRecordUtils.this.bleDevice = bleDevice;
            sb.append("\n").append("发现设备：").append(bleDevice.name);
            updateDialog();
            //连接设备
            socketHelper.connect(bleDevice.getDevice());
        }

        @Override
        public void onStart(boolean startScanSuccess, String info) {
            // Cleared at the start of each scan so onLeScan and onFinish judge only this scan's
            // results.
            SyncRecordUtils.this.bleDevice = null;
        }

        @Override
        public void onFinish() {
            // No result during the scan means the device was not found, and the session stops with
            // only this message.
            if (bleDevice == null) {
                sb.append("\n").append("未找到设备，请打开设备重试！");
                updateDialog();
            }
        }
    };
}
