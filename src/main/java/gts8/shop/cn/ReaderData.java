/*
 * Shared state for the reader screens: the current GAMESTATE, the fade and mode flags, the
 * selected item index uId, and per-item string lists that uId indexes in parallel.
 */
package gts8.shop.cn;

import java.util.ArrayList;

public class ReaderData {
    
	public enum GAMESTATE
	{
		INITLOGOMOVIE,
		LOGOMOVIE,
		INITCARDREADER,
		CARDREADER,
		INITPAYREADER,
		PAYREADER,
		INITZFBREADER,
		ZFBREADER,
		INITMO9READER,
		MO9READER
	}

	/**
	 * ZfbReader sets nFadeing to 1 when leaving its screen, with uCurrentChooseMode 1 for the back
	 * button and 2 after a successful payment.
	 */
	int				nFadeing						= 0;
	int				uCurrentChooseMode		=	0;
    GAMESTATE		gsGameState;        //游戏状态
    int				uId					= 0;
    String   		cContent			= "";
    String   		cOrder				= "";
    ArrayList<String> sIdList 			= new ArrayList<String>();
    ArrayList<String> sNameList			= new ArrayList<String>();
    ArrayList<String> sDisclaimerList 	= new ArrayList<String>();
    ArrayList<String> sPriceList 		= new ArrayList<String>();  //点卡面值列表
    ArrayList<String> sContentList 		= new ArrayList<String>();  //游戏物品数量列表
    ArrayList<String> sTypeList 		= new ArrayList<String>();	//点卡类型列表
    ArrayList<String> sChannelList 		= new ArrayList<String>();	//渠道列表
    /**
     * Parallel lists: getXMLDom finds an error code in sAlertNameList and returns the entry at the
     * same index here.
     */
    ArrayList<String> sAlertNameList 	= new ArrayList<String>();  //错误提示ID列表
    ArrayList<String> sAlertValueList	= new ArrayList<String>();  //错误提示值列表
    ArrayList<String> sOrderSn			= new ArrayList<String>();  //订单号列表
    ArrayList<String> sCreateTime		= new ArrayList<String>();  //创建订单时间列表
    ArrayList<String> sIsReturn			= new ArrayList<String>();
    ArrayList<String> sTradeStatus		= new ArrayList<String>();
}
