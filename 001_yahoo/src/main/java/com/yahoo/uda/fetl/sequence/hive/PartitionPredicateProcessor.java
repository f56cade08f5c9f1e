/*
 * Turns a partition predicate into a glob path that selects only the partition directories it
 * accepts. For each partitioned column in order, it globs the directories under the table location
 * that match the path so far plus that column's default pattern. It then evaluates the predicate
 * against each directory's path relative to the location and keeps the last segment of every
 * directory that passes. The kept segments become a {a,b} alternation that narrows the search at
 * the next level. setFileSystem must be called before getInputPath.
 */
package com.yahoo.uda.fetl.sequence.hive;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hive.ql.plan.ExprNodeDesc;

public class PartitionPredicateProcessor {
    private final String PATH_SEPARATOR = "/";
    private ExprNodeDesc predicate;
    private FileSystem _fs = null;

    public void setFileSystem(FileSystem fs) {
        _fs = fs;
    }

    public String getInputPath(ExprNodeDesc transformedPredicate, Projector p)
            throws Exception {

        PredicateEvaluationVisitor evaluationVisitor = new PredicateEvaluationVisitor();
        evaluationVisitor.setColumnInfoList(p);

        // The check comes after the visitor is built, so a missing file system fails before any
        // listing.
        if ( _fs == null ) {
            throw new Exception("file system not set");
        }

        // This is the visitor's own list object, so moveNext below also moves the cursor the
        // visitor holds.
        ColumnInfoList columnInfoList = evaluationVisitor.getColumnInfoList();
        String rootPath = p.getTableProperties().getProperty("location");
        String defaultPath = rootPath + PATH_SEPARATOR;
        String outputPath = PATH_SEPARATOR;
        URI rootURI = new URI(rootPath);
        while (columnInfoList.hasNext()) {
            ArrayList<String> subpaths = new ArrayList<String>();

            defaultPath += columnInfoList.getCurrentColumnString() + PATH_SEPARATOR;

            HashSet noDuplicates = new HashSet();
            HashSet noDuplicatesComplete = new HashSet();

            // glob all paths matching the current pattern; only directories are considered
            FileStatus[] fileStatusArray = _fs.globStatus(new Path(defaultPath));

            for (int j = 0; j < fileStatusArray.length; j++) {
                FileStatus status = fileStatusArray[j];

                if (status.isDir()) {
                    URI pathURI = new URI(status.getPath().toString());
                    // E.g. x/01 at the second level; this relative path is what the visitor
                    // evaluates.
                    String relativePath = rootURI.relativize(pathURI).toString();

                    evaluationVisitor.setTargetRecord(relativePath);
                    PostorderPredicateTraversal.traverse(transformedPredicate, evaluationVisitor);

                    // Only the final segment, e.g. 01, is collected, and the HashSets keep each
                    // value once.
                    int segmentStart = relativePath.lastIndexOf(PATH_SEPARATOR)+1;
                    String pathSegment = relativePath.substring(segmentStart);
                    // noDuplicates holds only accepted values, while noDuplicatesComplete holds
                    // every value seen and is used only for the error message.
                    if (evaluationVisitor.getState() == true) {
                        noDuplicates.add(pathSegment);
                    }
                    noDuplicatesComplete.add(pathSegment);
                }
            }

            // no matches: abort
            if (noDuplicates.isEmpty()) {
                String errorMsg = "Expression:" + transformedPredicate.getExprString() + " did not match any rows.\n";
                errorMsg += "Possible values for column " + columnInfoList.getCurrentColumnName() + ":\n";

                Iterator it = noDuplicatesComplete.iterator();
                // count runs from 0 to 15, so at most 16 values are listed, and the ellipsis lines
                // are added even when fewer exist.
                for (int count = 0; it.hasNext() && count <= 15; count++) {
                    errorMsg += "\t\t" + (String)it.next() + "\n";
                }
                errorMsg += "\t\t...\n\t\t...";

                throw new RuntimeException(errorMsg);
            }

            // append the matching segments as a glob alternation
            outputPath += "{";
            // HashSet iteration order sets the order of the alternatives; the trailing comma is
            // removed next.
            for (Iterator it = noDuplicates.iterator(); it.hasNext();) {
                outputPath += (String)it.next() + ",";
            }
            if (outputPath.charAt(outputPath.length()-1) == ',') {
                outputPath = outputPath.substring(0, outputPath.length() - 1);
            }
            outputPath += "}" + PATH_SEPARATOR;

            // Later levels glob only under accepted segments, e.g. root//{x,y}/ before the next
            // column's pattern is added.
            defaultPath = rootPath + PATH_SEPARATOR + outputPath;

            columnInfoList.moveNext();
        }

        // E.g. after two levels this returns //{x,y}/{01}/.
        return PATH_SEPARATOR + outputPath;
    }


}
