/*
 * Tracks a fixed chain of 17 missions, each of which moves from -1 (not started) to 0 (active) to
 * 1 (finished). Game events come in through onEvent(), which counts matching goods for the current
 * mission's completion condition and then calls checkProgress(). checkProgress() starts or
 * finishes the current mission through isConditionMet() and advances currentMission on completion.
 * Mission states and the current index are static and shared by every instance, while goodsCount
 * belongs to the instance. The owning game state supplies dialog text when a mission ends.
 */
package act_02;

import javax.microedition.lcdui.Font;

public final class Inventory {
    
    /**
     * Indexes missionStates and missionTable. It only moves forward, one mission at a time,
     * through checkProgress().
     */
    static int currentMission = 0;
    public int goodsCount = 0;

    static byte[] missionStates = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };
    
    static byte[] missionTypes = {
        0, 0, 0, 1, 2, 3, 4, 5, 6, 4, 1, 7, 3, 8, 9, 4, 1
    };
    
    /**
     * For each mission, column 6 indexes the start condition and column 7 the completion condition
     * in conditionTable. Column 4 decides whether completion needs a condition at all.
     */
    static int[][] missionTable = {
        { 1, 3, 3, 3, 103, 6, 0, 17, },
        { 5, 5, 5, 4, 104, 4, 1, 18, },
        { 6, 6, 6, 5, 6, 6, 2, 19, },
        { 8, 8, 16, 15, 15, 0XFFFFFFFF, 3, 20, },
        { 21, 24, 23, 23, 23, 0XFFFFFFFF, 4, 21, },
        { 29, 30, 29, 29, 29, 0XFFFFFFFF, 5, 22, },
        { 31, 33, 33, 32, 32, 0XFFFFFFFF, 6, 23, },
        { 37, 38, 37, 37, 37, 0XFFFFFFFF, 7, 24, },
        { 42, 44, 44, 43, 43, 0XFFFFFFFF, 8, 25, },
        { 45, 52, 52, 51, 51, 0XFFFFFFFF, 9, 26, },
        { 57, 60, 60, 59, 59, 0XFFFFFFFF, 10, 27, },
        { 64, 67, 67, 66, 66, 0XFFFFFFFF, 11, 28, },
        { 72, 74, 74, 73, 73, 0XFFFFFFFF, 12, 29, },
        { 75, 79, 79, 78, 78, 0XFFFFFFFF, 13, 30, },
        { 82, 83, 83, 82, 82, 0XFFFFFFFF, 14, 31, },
        { 84, 87, 87, 86, 86, 0XFFFFFFFF, 15, 32, },
        { 96, 99, 99, 98, 98, 0XFFFFFFFF, 16, 33, },
    };

    /**
     * Each row holds a type, an amount or mission index, and an item id. Type 7 rows wait for the
     * mission in column 1 to finish. Rows 17 to 33 are type 2 and need one matching item.
     */
    private static int[][] conditionTable = {
        {
            7, 0, 0
        },
        {
            7, 1, 0
        },
        {
            7, 2, 0
        },
        {
            7, 3, 0
        },
        {
            7, 4, 0
        },
        {
            7, 5, 0
        },
        {
            7, 6, 0
        },
        {
            7, 7, 0
        },
        {
            7, 8, 0
        },
        {
            7, 9, 0
        },
        {
            7, 10, 0
        },
        {
            7, 11, 0
        },
        {
            7, 12, 0
        },
        {
            7, 13, 0
        },
        {
            7, 14, 0
        },
        {
            7, 15, 0
        },
        {
            7, 16, 0
        },
        {
            2, 1, 23
        },
        {
            2, 1, 24
        },
        {
            2, 1, 25
        },
        {
            2, 1, 14
        },
        {
            2, 1, 22
        },
        {
            2, 1, 26
        },
        {
            2, 1, 22
        },
        {
            2, 1, 22
        },
        {
            2, 1, 22
        },
        {
            2, 1, 22
        },
        {
            2, 1, 22
        },
        {
            2, 1, 22
        },
        {
            2, 1, 22
        },
        {
            2, 1, 22
        },
        {
            2, 1, 22
        },
        {
            2, 1, 22
        },
        {
            2, 1, 22
        },
        
    };
    
    private GameState2 owner;
    
    /**
     * Ids at or past 17 are ignored, so after the last mission currentMission stays at 16.
     */
    public final void setCurrentMission( int id ) {
        if ( id < missionStates.length ) {
            currentMission = id;
        }
    }

    public static int getCurrentMission() {
        return currentMission;
    }
    
    final void checkProgress() {
        // The index is captured before advancing, so the log lines name the mission that was just
        // started or ended.
        int mission = currentMission;
        System.out.println( "" );
        switch ( missionStates[mission] ) {
        case -1:
            // Starting a mission keeps goodsCount, so goods counted before the start still count
            // toward completion.
            if ( missionTable[mission][6] != -1 ) {
                if ( isConditionMet( missionTable[mission][6] ) ) {
                    missionStates[mission] = 0;
                    System.out.println( "--<mission " + mission + " started>--" );
                }
                return;
            }
            missionStates[mission] = 0;
            System.out.println( "--<mission " + mission + " started>--" );
            return;
        case 0:
            if ( missionTable[mission][4] != -1 ) {
                if ( isConditionMet( missionTable[mission][7] ) ) {
                    missionStates[mission] = 1;
                    goodsCount = 0;
                    // currentMission is still the old index here, so finishing mission 3 shows
                    // text 142. Missions 0 to 2 end without a dialog.
                    if ( currentMission > 2 ) {
                        owner.dialog = new Dialog( Dialog.wrap( owner.loadText( 139 + currentMission ), Font.getFont( 0, 0, 8 ), Dialog.displayWidth ), owner );
                    }
                    // Only one transition happens per call; the next mission is not checked until
                    // another event arrives.
                    setCurrentMission( currentMission + 1 );
                    System.out.println( "--------------------------->getNewTaskId() " + currentMission );
                    System.out.println( "==<mission " + mission + " ended>==" );
                }
                return;
            }
            // This path does not clear goodsCount.
            missionStates[mission] = 1;
            setCurrentMission( currentMission + 1 );
            System.out.println( "++<mission " + mission + " ended>==" );
            break;
        default:
            break;
        }
    }
    
    private boolean isConditionMet( int index ) {
        System.out.println( "TASK_CONDITION[index][0] " + conditionTable[index][0] + "goodsNum " + goodsCount );
        switch ( conditionTable[index][0] ) {
        case 0:
        case 1:
        case 2:
            // Types 0 to 2 share one threshold test on goodsCount. For example, a row of {2, 1,
            // 23} is met as soon as one item has been counted.
            if ( goodsCount >= conditionTable[index][1] ) {
                return true;
            }
            break;
        case 7:
            // another mission has to be finished
            if ( missionStates[conditionTable[index][1]] == 1 ) {
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }
    
    public final void onEvent( int eventType, int itemId ) {
        int index;
        index = currentMission;
        // Events are matched against the current mission's completion row, not its start row, even
        // while the mission is still at -1.
        index = missionTable[index][7];
        switch ( eventType ) {
        case 0:
            // Type 0 events need the same item match but add nothing to goodsCount.
            if ( ( conditionTable[index][0] == eventType ) && ( itemId == conditionTable[index][2] ) ) {
                checkProgress();
                return;
            }
            break;
        case 1:
            if ( ( conditionTable[index][0] == eventType ) && ( itemId == conditionTable[index][2] ) ) {
                // The count rises whatever the mission state, so goods picked up before the
                // mission starts are kept.
                ++goodsCount;
                checkProgress();
                return;
            }
            break;
        case 2:
            if ( ( conditionTable[index][0] == eventType ) && ( itemId == conditionTable[index][2] ) ) {
                ++goodsCount;
                checkProgress();
                return;
            }
            break;
        case 8:
            // Type 8 events ignore itemId and only need the condition type to match.
            if ( conditionTable[index][0] == eventType ) {
                checkProgress();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Sets the mission to 0 (active) whatever value is passed as state.
     */
    public static void resetMission( int id, byte state ) {
        missionStates[id] = 0;
    }
    
    public static byte getMissionState( int id ) {
        return missionStates[id];
    }
    
    final boolean isStarted( int id ) {
        return missionStates[id] != -1;
    }
    
    final boolean isFinished( int id ) {
        return missionStates[id] == 1;
    }
    
    public Inventory( GameState2 ref ) {
        owner = ref;
    }
}
