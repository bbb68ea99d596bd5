/*
 * A map switch built from one row of DataTables.switchTable. loadConfig sets its frame size,
 * target map objects, states and trigger mode, and update runs each tick to count down, clamp the
 * animation, arm the switch and fire it. Firing needs targetState, the armed latch and
 * canTrigger() from SwitchBase; it then queues an auto state on Sprite.game, changes to effectId
 * and sends applyAutoState calls chosen by objType. Timer, count, frameIndex, finished,
 * transitioning and position come from SwitchBase, are advanced by super.update(), and are read
 * and written by other code through the SwitchInfo accessors.
 */
package app.organ;

import act_02.DataTables;
import act_02.Platform;
import act_02.GameState2;
import act_02.Sprite;

/**
 * 机关开关类
 */
public final class OrganSwitch extends SwitchBase implements SwitchInfo {
    // ==================== 触发模式常量 ====================
    private static final byte MODE_TIME_ACCUMULATE = 0;
    private static final byte MODE_TIME_SINGLE = 1;
    private static final byte MODE_BUTTON_ACCUMULATE = 2;
    private static final byte MODE_BUTTON_MULTIPLE = 3;

    // ==================== 私有字段 ====================
    private byte objType;             // 对象类型
    private byte objId;               // 对象ID
    private byte objEndId;            // 结束ID
    private byte startState;          // 开始状态
    private byte targetState;         // 目标状态
    private byte effectId;            // 效果ID
    /**
     * config[9] is 1-based, so a value of 1 becomes MODE_TIME_ACCUMULATE.
     */
    private byte triggerMode = MODE_TIME_ACCUMULATE;  // 触发模式

    /**
     * Set through setFlagReady; arms both button modes.
     */
    private boolean flagReady = false;
    /**
     * Latched by the arming rules in update and cleared after firing, so each arming fires once.
     */
    private boolean armed = false;

    /**
     * Passed to queueAutoState together with objType and objId when the switch fires.
     */
    private byte eventParam = 0;      // 触发时随通知传出的参数

    /**
     * 加载静态数据
     */
    public final void loadConfig(int id) {
        // Columns 0 to 10 of the row map in order onto the fields; column 6 seeds both
        // currentState and startState.
        short[] config = DataTables.switchTable[id];
        // Stage 6 selects the switch row of DataTables.positions.
        stage = 6;
        frameWidth = config[0];           // 帧宽
        frameHeight = config[1];          // 帧高
        objType = (byte) config[2];       // 地图对象类型
        layer = (byte) config[3];         // 层
        objId = (byte) config[4];         // 地图对象ID
        objEndId = (byte) config[5];      // 地图对象ID结束
        this.currentState = config[6];    // 当前状态
        startState = (byte) config[6];    // 开始状态
        targetState = (byte) config[7];   // 目标状态
        effectId = (byte) config[8];      // 执行效果id
        triggerMode = (byte) (config[9] - 1);
        eventParam = (byte) config[10];

        // 设置初始位置
        x = DataTables.positions[stage][currentState << 1];
        // Positions hold an x,y pair per state, so state 2 reads entries 4 and 5.
        y = DataTables.positions[stage][(currentState << 1) + 1];
        transitioning = false;
        active = true;
    }

    /**
     * step records how far the tick got and is printed if an exception is caught.
     */
    public final void update() {
        // 记录执行到的步骤，异常时输出
        int step = 0;
        // After its first reset, timer runs out every 20 calls; in MODE_TIME_ACCUMULATE each
        // expiry lowers count by one until finished is set, and count never goes below 0.
        timer--;
        if (timer <= 0) {
            if (triggerMode == MODE_TIME_ACCUMULATE && !finished) {
                count--;
            }
            if (count <= 0) {
                count = 0;
            }
            timer = 20;
        }
        try {
            super.update();
            if (currentState == targetState) {
                if (triggerMode == MODE_TIME_ACCUMULATE) {
                    // Accumulate mode caps the animation at count * 4 frames, so count 3 holds
                    // frameIndex at 12.
                    if (super.frameIndex >= count << 2) {
                        super.frameIndex = (short) (count << 2);
                    }
                } else if (triggerMode == MODE_BUTTON_ACCUMULATE) {
                } else if (triggerMode == MODE_TIME_SINGLE) {
                    if (super.frameIndex >= count * 5) {
                        // Single mode caps at count * 5 - 1; at count 4, reaching frame 20 raises
                        // count to 5, lifting the cap to 24 and meeting the count == 5 arming
                        // test.
                        if (count == 4) {
                            count++;
                        }
                        super.frameIndex = (short) (count * 5 - 1);
                    }
                }
            }
            step = 1;
            // Arming rules: time accumulate at count 4, time single at count 5, and either button
            // mode while flagReady is set.
            if ((triggerMode == MODE_TIME_ACCUMULATE && count == 4) || (triggerMode == MODE_BUTTON_ACCUMULATE && flagReady) || (triggerMode == MODE_TIME_SINGLE && count == 5) || (triggerMode == MODE_BUTTON_MULTIPLE && flagReady)) {
                if (GameState2.currentPage == 10 && triggerMode == MODE_TIME_SINGLE) {
                    Platform.reverse = true;
                }
                if (triggerMode == MODE_TIME_ACCUMULATE && count == 4) {
                    // finished stops the timer from lowering count again.
                    finished = true;
                }
                armed = true;
            }
            if (currentState == targetState && armed && canTrigger()) {
                // Uses objId as loaded, before the cases below change it.
                Sprite.game.queueAutoState(eventParam, objType, objId);
                step = 2;
                changeState(effectId);
                step = 8;
                // Saved so the packing and range loop below can change objId; it is put back after
                // the switch.
                byte firstId = objId;
                switch (objType) {
                    case 6:
                    case 7:
                    case 3: {
                        sendSwitch();
                        break;
                    }
                    case 9: {
                        // Packs objId into the high nibble and objEndId into the low one: 2 and 3
                        // give 0x23. objId keeps the packed value until the firing ends.
                        objId = (byte) (objId << 4 | objEndId);
                        sendSwitch();
                        break;

                    }
                    case 5:
                    case 8:
                    case 11:
                    case 12: {
                        System.out.println("    objId  = " + objId + "                 objendId = " + objEndId);
                        if (objId == objEndId) {
                            System.out.println("12121121");
                            sendSwitch();
                        } else {
                            // Sends every id from objId to objEndId inclusive and advances objId
                            // with each send. So 2..4 sends 2, 3, 4, and objId is back at 2 once the
                            // firing ends. Nothing is sent when objId is above objEndId.
                            for (int i = objId; i < objEndId + 1; i++, objId++) {
                                sendSwitch();
                            }
                        }

                        break;
                    }
                    case 10:
                    case 1: {
                        // On page 2 a type 10 or 1 switch also sets Platform.restart and
                        // deactivates itself.
                        if (GameState2.currentPage == 2) {
                            Platform.restart = true;
                            active = false;
                            System.out.println("   changeTransData   = " + Platform.restart);
                        }
                        // Types 10 and 1 go back to startState, send one signal and zero count, so
                        // the switch can run again.
                        changeState(startState);
                        sendSwitch();
                        count = 0;
                    }
                }
                objId = firstId;
                step = 9;
                armed = false;
            }
            step = 3;
            // transitioning, set through setTriggered, moves a switch in startState straight to
            // targetState; it is cleared whether or not the move happens.
            if (transitioning) {
                if (currentState == startState) {
                    step = 4;
                    currentState = targetState;
                }
                transitioning = false;
            }
        } catch (Exception e) {
            System.out.println("OrganSwitch  update ex1111 = " + e + "  bug = " + step);
        }
    }

    /**
     * 拨动开关的处理
     */

    private void sendSwitch() {
        // Sends the current objType and objId, so callers set objId before calling.
        Sprite.game.applyAutoState(objType, objId);
    }

    public final int getParam() {
        return currentState;
    }

    public final int getBlockType() {
        // Reports the 0-based trigger mode.
        return triggerMode;
    }

    public final int getDefaultParam() {
        return 0;
    }

    public final boolean isEnabled() {
        return active;
    }

    public final int getY() {
        return y;
    }

    public final int getDamage() {
        return 0;
    }

    public final int getLevel() {
        // getLevel and setLevel read and write count, the value the time modes count toward.
        return count;
    }

    public final boolean isTriggered() {
        return transitioning;
    }

    public final int getTargetId() {
        return 0;
    }

    public final int getType() {
        return layer;
    }

    public final int getX() {
        return x;
    }

    public final int getWidth() {
        return frameWidth;
    }

    public final int getHeight() {
        return frameHeight;
    }

    public final void setActivated(boolean b) {
        // Sets finished whatever the argument.
        finished = true;
    }

    public final void setLocked(boolean b) {
    }

    public final void setLevel(int i) {
        count = i;
    }

    public final void setTriggered(boolean b) {
        transitioning = b;
    }

    public final void setParam(int i) {
    }

    public final void setTargetY(int i) {
    }

    public final void setTimer(int i) {
        timer = i;
    }

    public final void setFlagReady(boolean b) {
        flagReady = b;
    }

    public final void setHidden(boolean b) {
    }

    public final int[] getBox() {
        // The box comes from SwitchBase.baseFrameData.
        return super.baseFrameData();
    }

    public final int getSubType() {
        return 0;
    }
}
