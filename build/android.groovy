// Runs at Maven's initialize phase (gmavenplus): puts each AAR's classes.jar on the class paths,
// then runs Debian's aapt over the app's and the AARs' resources to make the R classes and the
// resource package that Robolectric loads (see shared/BUILD-NOTES.md).
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.language = 'java'

def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { art ->
    def dir = new File(aars, "${art.groupId}-${art.artifactId}-${art.version}")
    def done = new File(dir, '.unpacked')
    if (!done.exists()) {
        def zip = new ZipFile(art.file)
        zip.entries().findAll { !it.directory }.each { entry ->
            def out = new File(dir, entry.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << zip.getInputStream(entry) }
        }
        zip.close()
        // aapt v1 knows neither <id name=…/> in values files nor attributes newer than Android 10.
        def values = new File(dir, 'res')
        if (values.directory) values.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                if (fixed != text) f.setText(fixed, 'UTF-8')
            }
        }
        done.text = ''
    }
    def jar = new File(dir, 'classes.jar')
    if (jar.exists()) {
        art.file = jar
        art.artifactHandler = handler
    }
    def res = new File(dir, 'res')
    if (res.directory && res.list().length > 0) resDirs << res
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) packages << new groovy.xml.XmlSlurper().parse(manifest).@package.text()
}

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', project.properties['framework.res'], '-J', gen.path, '-F', apk.path,
           '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$err")
project.addCompileSourceRoot(gen.path)

// Robolectric finds the app's manifest and resources through this file on the test class path.
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.absolutePath}\n" +
    "android_resource_apk=${apk.absolutePath}\n" +
    "android_custom_package=ly.manzar.daftarsab\n"
