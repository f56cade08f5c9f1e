/*
 * Runs SequenceBenchmark over ETLFiles.projectedInput with an access hint found in one of three
 * ways: a file with a fixed name beside the input, a file named by the
 * sequence_projector.access_hint_file property, or a relative file name inside an RC directory
 * written by ABFLiteSeq2RC. Each test reads the same four columns and checks how the hint rebinds
 * them.
 */
package com.yahoo.ccdi.fetl.sequence.mapreduce.example;

import static org.junit.Assert.assertEquals;

import com.yahoo.ccdi.fetl.ETLFiles;
import com.yahoo.ccdi.fetl.sequence.mapred.example.ABFLiteSeq2RC;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.hadoop.util.ToolRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The access hint is held for the whole JVM: surefire runs each test class in a JVM of its own. */
public class AccessHintJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void accessHintBesideTheInputBindsShortNames() throws Exception {
        String in = ETLFiles.projectedInput(tmp.newFolder("in"));
        // The file goes in the input's parent directory under the fixed name the projector looks
        // for. It binds referrer to pageparams.page and maps every other name into simpleFields.
        Files.write(new File(new File(in).getParentFile(), "_sequence_projector_access_hint").toPath(),
            "# short name, record path\nreferrer ETLValue.mapFields.pageparams.page\n*  ETLValue.simpleFields.*\n"
                .getBytes(StandardCharsets.UTF_8));
        // The second column shows "home" for both records because referrer now reads the page
        // parameter, which both records have.
        assertEquals("9801\thome\thttp://u/\tu\n\thome\t\t\n",
            ETLFiles.runJob(new SequenceBenchmark(), new File(tmp.getRoot(), "out"), in));
    }

    @Test
    public void accessHintNamedByProperty() throws Exception {
        File hint = tmp.newFile("hint");
        Files.write(hint.toPath(), "dns ETLValue.simpleFields.carrier\n*  ETLValue.simpleFields.*\n"
            .getBytes(StandardCharsets.UTF_8));
        // dns is bound to carrier, so the first record's fourth column is c1, while referrer
        // reaches simpleFields.referrer through *.
        assertEquals("9801\thttp://r/\thttp://u/\tc1\n\t\t\t\n", ETLFiles.runJob(new SequenceBenchmark(),
            new File(tmp.getRoot(), "out"), "-Dsequence_projector.access_hint_file=" + hint.getAbsolutePath(),
            ETLFiles.projectedInput(tmp.newFolder("in"))));
    }

    @Test
    public void accessHintNamedByPropertyBesideAnRCFile() throws Exception {
        File rc = new File(tmp.getRoot(), "rc");
        // The conversion to RC has to exit 0 before the hint can be placed in its output
        // directory.
        assertEquals(0, ToolRunner.run(new ABFLiteSeq2RC(),
            new String[] {ETLFiles.projectedInput(tmp.newFolder("in")), rc.toString()}));
        Files.write(new File(rc, "_rc_hint").toPath(), "referrer rcstruct.dns\n* rcstruct.*\n"
            .getBytes(StandardCharsets.UTF_8));
        // The property gives only a file name, which is found inside the RC input directory.
        // Reading referrer through rcstruct.dns gives u, and the fourth column is empty in both
        // rows.
        assertEquals("9801\tu\thttp://u/\t\n\t\t\t\n", ETLFiles.runJob(new SequenceBenchmark(),
            new File(tmp.getRoot(), "out"), "-Dsequence_projector.access_hint_file=_rc_hint", rc.toString()));
    }
}
