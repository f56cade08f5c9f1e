-- Turns examples/etl.txt (tab-separated: bcookie, timestamp, serverid, src_pty, pageparams ver and
-- page, then two viewinfo entries of tar and pos) into an ETL file of (ETLKey, ETLValue) records.
-- A record whose first viewinfo tar is empty gets no viewinfo.
raw = LOAD '$input' USING PigStorage('\t') AS (bcookie:chararray, ts:long, serverid:chararray,
    src_pty:chararray, ver:chararray, page:chararray, tar1:chararray, pos1:chararray,
    tar2:chararray, pos2:chararray);
etl = FOREACH raw GENERATE
    TOTUPLE(bcookie, ts),
    TOTUPLE(0L, 0L, 0L,
        TOMAP('serverid', serverid, 'src_pty', src_pty, 'server_code', serverid),
        TOMAP('pageparams', TOMAP('ver', ver, 'page', page)),
        (tar1 IS NULL ? [] :
            TOMAP('viewinfo', TOTUPLE(TOMAP('tar', tar1, 'pos', pos1), TOMAP('tar', tar2, 'pos', pos2)))));
STORE etl INTO '$output' USING com.yahoo.ccdi.fetl.sequence.pig.ETLSequenceFileStorage();
