package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.utils.Logger;

public class RhapsodyComm extends SNP2TCPComm {

    private static final Logger log = new Logger("RhapsodyComm", Logger.Levels.DEBUG);

    // Parses a music guide list packet: a 17-byte header followed by entries whose layout depends on the list type.
    private void parsingMusicGuideList(byte[] data, SNP2_ITEM_LIST itemlist) {
        CommandFormat.ReturnString str = null;
        int nPosIdx = 0;

        if (data == null || data.length < 17) {
            log.print("Music guide list packet too short");
            return;
        }

        itemlist.nListTotalCount = CommandFormat.makeIntForBytes(data, 0, 4);    // nListTotalCount
        itemlist.nListCount = CommandFormat.makeIntForBytes(data, 4, 4);       // nListCount
        itemlist.nStartIndex = CommandFormat.makeIntForBytes(data, 8, 4);        // nStartIndex
        itemlist.nListGetCount = CommandFormat.makeIntForBytes(data, 12, 4);    // nListGetCount

        itemlist.btListType = data[16];
        nPosIdx = 17;

        SNP2_ITEM items = null;

        switch (itemlist.btListType) {
            case 0:
            case 1:
                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.btArtworkType = data[nPosIdx++];

                    if (items.btArtworkType == 1) {
                        str = CommandFormat.makeStringForBytes(data, nPosIdx);
                        items.strURL = str.mReturnString;
                        nPosIdx += str.mReturnStringBytesLength;
                    } else {
                        items.strURL = "";
                    }

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strParentItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 2:
                itemlist.strLeftTitle = "Top Artists";
                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.nChartNo = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 3:
                itemlist.strLeftTitle = "Top Albums";
                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.btArtworkType = data[nPosIdx++];

                    if (items.btArtworkType == 1) {
                        str = CommandFormat.makeStringForBytes(data, nPosIdx);
                        items.strURL = str.mReturnString;
                        nPosIdx += str.mReturnStringBytesLength;
                    } else {
                        items.strURL = "";
                    }

                    items.nChartNo = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strParentItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 4:
                itemlist.strLeftTitle = "Top Tracks";
                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.nChartNo = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strParentItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 10: {
                str = CommandFormat.makeStringForBytes(data, nPosIdx);
                itemlist.strLeftTitle = str.mReturnString;
                nPosIdx += str.mReturnStringBytesLength;

                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strParentItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
            }
            break;
            case 11:
                itemlist.strLeftTitle = "Genres";
                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 12:
                str = CommandFormat.makeStringForBytes(data, nPosIdx);
                String strTmpTitle = str.mReturnString;
                nPosIdx += str.mReturnStringBytesLength;

                // The first page starts with an extra "Explore" entry for the requested item itself
                if (itemlist.nStartIndex == 0) {
                    items = new SNP2_ITEM();
                    items.nNo = 0;
                    items.strItemId = itemlist.strGetItemId;
                    items.strItemName = String.format("Explore %s", strTmpTitle);
                    items.nSubItemCnt = 0;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%d]", items.nNo, items.strItemId, items.strItemName, items.nSubItemCnt));
                    items = null;
                }

                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nSubItemCnt = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    items.nNo = itemlist.nStartIndex + i;
                    if (itemlist.nStartIndex == 0) {
                        items.nNo++;
                    }
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%d]", items.nNo, items.strItemId, items.strItemName, items.nSubItemCnt));
                    items = null;
                }
                break;

            case 13:
                str = CommandFormat.makeStringForBytes(data, nPosIdx);
                if (itemlist.nSelectType == 0)
                    itemlist.strLeftTitle = String.format("%s Popular Artists", str.mReturnString);
                nPosIdx += str.mReturnStringBytesLength;

                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.nChartNo = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 14:
                str = CommandFormat.makeStringForBytes(data, nPosIdx);
                if (itemlist.nSelectType == 0)
                    itemlist.strLeftTitle = String.format("%s Popular Albums", str.mReturnString);
                nPosIdx += str.mReturnStringBytesLength;

                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.btArtworkType = data[nPosIdx++];

                    if (items.btArtworkType == 1) {
                        str = CommandFormat.makeStringForBytes(data, nPosIdx);
                        items.strURL = str.mReturnString;
                        nPosIdx += str.mReturnStringBytesLength;
                    } else {
                        items.strURL = "";
                    }

                    items.nChartNo = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strParentItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 15: {
                str = CommandFormat.makeStringForBytes(data, nPosIdx);
                if (itemlist.nSelectType == 0)
                    itemlist.strLeftTitle = String.format("%s Popular Tracks", str.mReturnString);
                nPosIdx += str.mReturnStringBytesLength;

                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.nChartNo = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strParentItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
            }
            break;
            default:
                break;
        }
    }
}
