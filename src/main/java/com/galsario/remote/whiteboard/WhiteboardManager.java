/*
 * Connects the whiteboard UI to the remote session. attach inflates the hidden root layout,
 * creates the WhiteboardController that owns it and inserts the root into the host layout. Every
 * other method uses that controller, so attach must run first, and setHandler must follow before
 * anything posts to the handler. Incoming session commands are dispatched by header string:
 * registerCmdHandlers maps each precomputed header to an inner handler. Those handlers update
 * toolbar items, post work to the handler, send numbered messages or set native options, while one
 * data header is handled the same way through registerDataHandler. saveState and restoreState
 * carry the undo and redo button states across instance recreation.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.remote.whiteboard.toolbar.MenuHandlerButton;
import com.galsario.remote.whiteboard.toolbar.MessageButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhiteboardManager  {

    private static final Logger LOG = LoggerFactory.getLogger("ST-WB");

    private RelativeLayout rootView;
    private WhiteboardController board;

    private Handler handler;

    private ServerInfoBean serverInfo;

    /**
     * The headers are built once per instance, so register and unregister pass identical keys to
     * the receivers.
     */
    private final String headerHotswapCheckAuth = SessionCmdBean.getHeaderString((short)0, (short)WBConsts.CMD_DESKTOP_TYPE_ENUM.CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP.ordinal(), WBConsts.HOTSWAP_ENUM.PLUGIN_HOTSWAP_CHECK_AUTH.ordinal());

    private final String headerHotswapDoRun = SessionCmdBean.getHeaderString((short)0, (short)WBConsts.CMD_DESKTOP_TYPE_ENUM.CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP.ordinal(), WBConsts.HOTSWAP_ENUM.PLUGIN_HOTSWAP_DO_RUN.ordinal());

    /**
     * The headers below share their first two values and differ only in the third, which picks the
     * inner handler they are registered with.
     */
    private final String headerCmd0 = SessionCmdBean.getHeaderString((short)0x0010, (short)0x0001, 0);

    private final String headerCmd32768 = SessionCmdBean.getHeaderString((short)0x0010, (short)0x0001, 32768); 

    private final String headerCmd16 = SessionCmdBean.getHeaderString((short)0x0010, (short)0x0001, 16); //0x10
    private final String headerCmd32784 = SessionCmdBean.getHeaderString((short)0x0010, (short)0x0001, 32784); //0x8010
    private final String headerCmd32785 = SessionCmdBean.getHeaderString((short)0x0010, (short)0x0001, 32785); //0x8011
    private final String headerCmd32787 = SessionCmdBean.getHeaderString((short)0x0010, (short)0x0001, 32787); //0x8013
    private final String headerCmd32786 = SessionCmdBean.getHeaderString((short)0x0010, (short)0x0001, 32786); //0x8012
    private final String headerCmd32789 = SessionCmdBean.getHeaderString((short)0x0010, (short)0x0001, 32789); //0x8015
    private final String headerCmd32769 = SessionCmdBean.getHeaderString((short)0x0010, (short)0x0001, 32769); //0x8001
    private final String headerCmd17 = SessionCmdBean.getHeaderString((short)0x0010, (short)0x0001, 17); //0x11

    private final String headerCmd61437 = SessionCmdBean.getHeaderString((short)0x0010, (short)0x0001, 61437); //0xEFFD
    private final String headerCmd61438 = SessionCmdBean.getHeaderString((short)0x0010, (short)0x0001, 61438); //0xEFFE

    public WhiteboardManager() {

    }

    /**
     * Inflates the hidden whiteboard root and inserts it into the anchor layout
     * at the position of the given sibling.
     */
    public void attach(RelativeLayout anchor, View anchorSibling, ServerInfoBean serverAtrtr, com.galsario.zoom.ZoomController zoomController) {

        // prepare root control containing all the whiteboard views and controls
        LayoutInflater inflater1 = (LayoutInflater)anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root is inflated with the anchor supplying layout params but is not attached, and it
        // starts out GONE.
        rootView = (RelativeLayout) inflater1.inflate(R.layout.wb_root, anchor, false);
        rootView.setVisibility(View.GONE);

        this.serverInfo = serverAtrtr;
        // prepare controller
        board = new WhiteboardController(rootView, zoomController, this.serverInfo);

        // register rootView
        int index = anchor.indexOfChild(anchorSibling);
        // Inserting at the sibling's index puts the root before that sibling in the child order.
        // The sibling, and any views after it, therefore draw above the whiteboard.
        anchor.addView(rootView, index,  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The same handler goes to the board and to the setting and exit toolbar buttons. Either
     * listener may be absent, hence the null checks. The casts assume the tool manager stores
     * those types under these ids.
     */
    public void setHandler(Handler msgHandler) {
        handler = msgHandler;
        board.setHandler(handler);

        MenuHandlerButton wbSet = (MenuHandlerButton)board.getToolManager().getListener(R.id.wb_toolbar_setting);
        if (null != wbSet) {
            wbSet.setHandler(handler);
        }

        MessageButton wbExit = (MessageButton)board.getToolManager().getListener(R.id.wb_toolbar_exit);
        if (null != wbExit) {
            wbExit.setHandler(handler);
        }
    }

    public boolean canUndo() {
        return board.isLocked();
    }

    public void pause() {
        board.openWhiteboard();
    }

    /**
     * Options 14 and 15 are the ones MouseEventHandler and KeyboardEventHandler set from the
     * server's lparam. Writing 0 here turns both off, matching what those handlers log as OFF.
     */
    public void disableInput() {
        board.closeWhiteboard();
        JNILib.nativeSetOption(14, 0);
        JNILib.nativeSetOption(15, 0);
    }

    public void applyConfiguration(Configuration config) {
        board.getMenuController().applyConfiguration(config);
    }

    // SessionCmdBean handling codes
    //
    // Handles all the cmd messages for the whiteboard
    //
    public void registerCmdHandlers(CmdMessageReceiver cmdReceiverSink) {
        // A null receiver is ignored. The mouse and keyboard handlers are added only when the
        // server type is not 5. unregisterCmdHandlers repeats the same check, and serverInfo is
        // assigned only in attach, so both calls cover the same set.
        if (null != cmdReceiverSink) {
            cmdReceiverSink.addCmdHandler(headerHotswapCheckAuth, new RunStatusHandler());

            cmdReceiverSink.addCmdHandler(headerHotswapDoRun, new ModeChangeHandler());

            cmdReceiverSink.addCmdHandler(headerCmd0, new ParamPostZeroHandler());

            cmdReceiverSink.addCmdHandler(headerCmd32768, new ParamPostHandler());

            cmdReceiverSink.addCmdHandler(headerCmd17, new UndoRedoStateHandler());

            cmdReceiverSink.addCmdHandler(headerCmd32769, new NoOpCmdHandler());
            cmdReceiverSink.addCmdHandler(headerCmd16, new ToolbarStateHandler());
            cmdReceiverSink.addCmdHandler(headerCmd32784, new ParamLogHandler());
            cmdReceiverSink.addCmdHandler(headerCmd32785, new StatusLogHandler());
            cmdReceiverSink.addCmdHandler(headerCmd32787, new ModeLogHandler());
            cmdReceiverSink.addCmdHandler(headerCmd32786, new NoticeLogHandler());
            cmdReceiverSink.addCmdHandler(headerCmd32789, new RecordingStatusHandler());
            //cmd mouse and keyboard events
            if (5 != serverInfo.getType()) {
                cmdReceiverSink.addCmdHandler(headerCmd61437, new MouseEventHandler());
                cmdReceiverSink.addCmdHandler(headerCmd61438, new KeyboardEventHandler());
            }
        }
    }

    public void unregisterCmdHandlers(CmdMessageReceiver cmdReceiverSink) {
        if (null != cmdReceiverSink) {
            cmdReceiverSink.removeCmdHandler(headerHotswapCheckAuth);

            cmdReceiverSink.removeCmdHandler(headerHotswapDoRun);
            cmdReceiverSink.removeCmdHandler(headerCmd0);
            cmdReceiverSink.removeCmdHandler(headerCmd32768);
            cmdReceiverSink.removeCmdHandler(headerCmd17);

            cmdReceiverSink.removeCmdHandler(headerCmd32769);
            cmdReceiverSink.removeCmdHandler(headerCmd16);
            cmdReceiverSink.removeCmdHandler(headerCmd32784);
            cmdReceiverSink.removeCmdHandler(headerCmd32785);
            cmdReceiverSink.removeCmdHandler(headerCmd32787);
            cmdReceiverSink.removeCmdHandler(headerCmd32786);
            cmdReceiverSink.removeCmdHandler(headerCmd32789);
            if (5 != serverInfo.getType()) {
                cmdReceiverSink.removeCmdHandler(headerCmd61437);
                cmdReceiverSink.removeCmdHandler(headerCmd61438);
            }
        }
    }

    /**
     * Built from the same two values as the command headers, but through SessionDataBean, so it
     * keys the data receiver instead of the command receiver.
     */
    private final String headerData = SessionDataBean.getHeaderString((short)0x0010, (short)0x0001);

    ///////////////////////////////////////////////////////////////////////////////
    // SessionDataBean handling codes

    public void registerDataHandler(DataMessageReceiver dataReceiverSink) {
        if (null != dataReceiverSink) {
            dataReceiverSink.addDataHandler(headerData, new DataMsgHandler());
        }
    }

    public void unregisterDataHandler(DataMessageReceiver dataReceiverSink) {
        if (null != dataReceiverSink) {
            dataReceiverSink.removeDataHandler(headerData);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // interactive handling

    public void setInteractive(final Boolean interactive) {
        // Posting moves the visibility change onto the handler's thread. handler is null until
        // setHandler has run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                board.setNavigationVisible(interactive);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////
    // instance state

    public void saveState(Bundle bundle) {
        // The enabled flags are read back from the toolbar views and stored under the keys
        // restoreState reads.
        boolean redoEnabled = rootView.findViewById(R.id.wb_toolbar_redo).isEnabled();
        boolean undoEnabled = rootView.findViewById(R.id.wb_toolbar_undo).isEnabled();
        bundle.putBoolean("isRedoEnable", redoEnabled);
        bundle.putBoolean("isUndoEnable", undoEnabled);
        board.saveState(bundle);
    }

    public void restoreState(Bundle bundle) {
        // The board is restored first and the saved flags are applied afterwards, so they override
        // whatever board.restoreState set on those two items. Missing keys read as false and leave
        // both buttons disabled.
        board.restoreState(bundle);
        boolean redoEnabled = bundle.getBoolean("isRedoEnable");
        boolean undoEnabled = bundle.getBoolean("isUndoEnable");
        board.setItemEnabled(redoEnabled, R.id.wb_toolbar_redo);
        board.setItemEnabled(undoEnabled, R.id.wb_toolbar_undo);
    }

    // communication handlers
    class RunStatusHandler implements CmdMessageReceiver.CmdHandler {

        /**
         * A featMandatory of 2 asks the plugin to run; replies under the DO_RUN header then reach
         * ModeChangeHandler. Any other value sends message 605 to the board's handler when
         * featOptional is 132, and 602 otherwise.
         */
        @Override
        public void handleMessage(SessionCmdBean msg) {

            //hotswap check auth.
            WBConsts.PluginFeatureCmd param = new WBConsts.PluginFeatureCmd(msg);
            //if authorized, ask the plugin to run
            if (2 == param.featMandatory) {
                board.sendHotswapPlugin(WBConsts.HOTSWAP_ENUM.PLUGIN_HOTSWAP_DO_RUN.ordinal());
            } else {
                switch (param.featOptional) {
                case 132: {
                    board.getHandler().sendEmptyMessage(605);
                    break;
                }

                default: {
                    board.getHandler().sendEmptyMessage(602);
                    break;
                }
                }
            }

        }

    }


    class DataMsgHandler implements DataMessageReceiver.DataHandler {

        @Override
        public void handleData(SessionDataBean msg) {
            // Only message type 1 is acted on, and it goes to the manager's handler rather than
            // the board's. Other types are dropped.
            if (1 == msg.getMsgType()) {
                handler.sendEmptyMessage(604);
            }
        }

    }

    class ModeChangeHandler implements CmdMessageReceiver.CmdHandler {

        @Override
        public void handleMessage(SessionCmdBean msg) {
            WBConsts.PluginFeatureCmd param = new WBConsts.PluginFeatureCmd(msg);
            // On 2, the board switches remote mode on and then sends an auto clear. Any other
            // value only sends message 606 to the board's handler.
            if (2 == param.featMandatory) {
                board.setRemoteEnabled(true);
                //send auto clear
                board.sendAutoClear();
            } else {
                board.getHandler().sendEmptyMessage(606);
            }
        }

    }

    class ToolbarStateHandler implements CmdMessageReceiver.CmdHandler {

        @Override
        public void handleMessage(SessionCmdBean msg) {
            new WBConsts.ToolbarStateCmd(msg);
            // Only lparam 0 and 1 change anything, turning navigation off or on through
            // setInteractive, which posts to the handler. Other values are ignored.
            switch (msg.getLparam()) {
            case 0:
                setInteractive(false);
                break;

            case 1:
                setInteractive(true);
                break;
            }

        }

    }

    class ParamPostHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void handleMessage(final SessionCmdBean msg) {
            // The parameters are parsed on the receiving thread, and the debug line names the
            // lparam mode before the action is queued.
            final WBConsts.ToolbarStateCmd param = new WBConsts.ToolbarStateCmd(msg);
            LOG.debug(WBConsts.lparamModeName(msg.getLparam())+"("+msg.getLparam()+") <Param>:"+param);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // handleAction runs later on the handler's thread. The last argument, 32768
                    // here and 0 in ParamPostZeroHandler, tells it which of the two headers the
                    // action arrived under.
                    board.handleAction(msg.getLparam(), param, 32768);
                }
            });

        }
    }

    class ParamPostZeroHandler implements CmdMessageReceiver.CmdHandler {
        @Override
        public void handleMessage(final SessionCmdBean msg) {
            final WBConsts.ToolbarStateCmd param =  new WBConsts.ToolbarStateCmd(msg);
            LOG.debug(WBConsts.lparamModeName(msg.getLparam())+"("+msg.getLparam()+") <Param>:"+param);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    board.handleAction(msg.getLparam(), param, 0);
                }
            });
        }
    }


    /**
     * This and the next three handlers only log lparam, so their headers are claimed without any
     * effect on the board.
     */
    class ParamLogHandler implements CmdMessageReceiver.CmdHandler {

        @Override
        public void handleMessage(SessionCmdBean msg) {
            LOG.debug("param:"+msg.getLparam());
        }
    }

    class StatusLogHandler implements CmdMessageReceiver.CmdHandler {

        @Override
        public void handleMessage(SessionCmdBean msg) {
            LOG.debug("lparam:"+msg.getLparam());
        }
    }

    class ModeLogHandler implements CmdMessageReceiver.CmdHandler {

        @Override
        public void handleMessage(SessionCmdBean msg) {
            LOG.debug("lparam:"+msg.getLparam());
        }
    }

    class NoticeLogHandler implements CmdMessageReceiver.CmdHandler {

        @Override
        public void handleMessage(SessionCmdBean msg) {
            LOG.debug("lparam:"+msg.getLparam());
        }
    }

    /**
     * Reads lparam and discards it, so registering this handler claims its header with no effect.
     */
    class NoOpCmdHandler implements CmdMessageReceiver.CmdHandler {

        @Override
        public void handleMessage(SessionCmdBean msg) {
            msg.getLparam();
        }
    }

    class UndoRedoStateHandler implements CmdMessageReceiver.CmdHandler {

        @Override
        public void handleMessage(SessionCmdBean msg) {
            WBConsts.ShortPairCmd param = new WBConsts.ShortPairCmd(msg);
            // Only lparam 0 carries undo and redo flags: any nonzero first enables undo, and any
            // nonzero second enables redo. For example, first 1 and second 0 leaves undo on and
            // redo off.
            switch (msg.getLparam()) {
                case 0:
                    board.setItemEnabled(param.first!=0, R.id.wb_toolbar_undo);
                    board.setItemEnabled(param.second!=0, R.id.wb_toolbar_redo);
                    break;
            }
        }
    }

    class RecordingStatusHandler implements CmdMessageReceiver.CmdHandler {

        @Override
        public void handleMessage(SessionCmdBean msg) {

            LOG.debug("lparam:"+msg.getLparam());
            WBConsts.VrStatusCmd param = new WBConsts.VrStatusCmd(msg);
            // A positive pluginId means recording is running, so the record button is activated.
            // Zero or a negative value is treated as an error, and errorCode picks a hint.
            if (0 < param.pluginId) {
                board.setItemActivated(true, R.id.wb_toolbar_rec);
            } else {
                String hint = null;
                //pick a hint describing the recording error
                switch (param.errorCode) {
                case ANNOTATION_VR_ERR_OVER_TIME:
                    hint = board.getResources().getString(R.string.wb_err_recording_over_time);
                    break;


                case ANNOTATION_VR_ERR_NOT_ENOUGH_DISK_SPACE:
                    hint = board.getResources().getString(R.string.wb_err_recording_no_space);
                    break;


                case ANNOTATION_VR_ERR_START_FAILED:
                case ANNOTATION_VR_ERR_IS_RECORDING:
                case ANNOTATION_VR_ERR_RECORDER_NOT_FOUND:
                case ANNOTATION_VR_ERR_CREATEPROCESS_FAILED:
                case ANNOTATION_VR_ERR_PROCESS_ERROR:
                    hint = board.getResources().getString(R.string.wb_err_recording_general);
                    break;
                }
                //if error message is meaningful, then send it out to show
                if (!TextUtils.isEmpty(hint)) {
                    // The hint travels as the message obj to the board's handler.
                    Message statusMsg = board.getHandler().obtainMessage(608);
                    statusMsg.obj = hint;
                    board.getHandler().sendMessage(statusMsg);
                }
                // Deactivation happens for every non-positive pluginId, whether or not a hint was
                // sent.
                board.setItemActivated(false, R.id.wb_toolbar_rec);
            }

        }
    }

    class MouseEventHandler implements CmdMessageReceiver.CmdHandler {

        @Override
        public void handleMessage(SessionCmdBean msg) {
            // lparam goes to native option 14 unchanged. The log shows ON for any positive value
            // and OFF otherwise.
            LOG.debug("WBRoot::MouseEvent "+(msg.getLparam()>0 ? "ON" : "OFF"));
            JNILib.nativeSetOption(14, msg.getLparam());
        }
    }
    class KeyboardEventHandler implements CmdMessageReceiver.CmdHandler {

        @Override
        public void handleMessage(SessionCmdBean msg) {
            LOG.debug("WBRoot::KeyboardEvent "+(msg.getLparam()>0 ? "ON" : "OFF"));
            // Same as the mouse handler, for native option 15.
            JNILib.nativeSetOption(15, msg.getLparam());
        }
    }
}
