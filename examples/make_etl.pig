-- Turns examples/etl.txt into an ETL file of (ETLKey, ETLValue) records. Columns (tab-separated):
-- bcookie, timestamp, then the simple fields serverid (also stored as server_code), src_pty,
-- spaceid, referrer, url, dns, carrier, ip, type, query_term, then pageparams ver and page, then
-- two viewinfo entries of tar and pos. A record whose first viewinfo tar is empty gets no viewinfo.
raw = LOAD '$input' USING PigStorage('\t') AS (bcookie:chararray, ts:long, serverid:chararray,
    src_pty:chararray, spaceid:chararray, referrer:chararray, url:chararray, dns:chararray,
    carrier:chararray, ip:chararray, type:chararray, query_term:chararray, ver:chararray,
    page:chararray, tar1:chararray, pos1:chararray, tar2:chararray, pos2:chararray);
etl = FOREACH raw GENERATE
    TOTUPLE(bcookie, ts),
    TOTUPLE(0L, 0L, 0L,
        TOMAP('bcookie', bcookie, 'timestamp', (chararray)ts, 'serverid', serverid,
            'server_code', serverid, 'src_pty', src_pty, 'spaceid', spaceid, 'referrer', referrer,
            'url', url, 'dns', dns, 'carrier', carrier, 'ip', ip, 'type', type,
            'query_term', query_term),
        TOMAP('pageparams', TOMAP('ver', ver, 'page', page)),
        (tar1 IS NULL ? [] :
            TOMAP('viewinfo', TOTUPLE(TOMAP('tar', tar1, 'pos', pos1), TOMAP('tar', tar2, 'pos', pos2)))));
STORE etl INTO '$output' USING com.yahoo.ccdi.fetl.sequence.pig.ETLSequenceFileStorage();
